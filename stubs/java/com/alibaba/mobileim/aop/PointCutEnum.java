// Stand-in for the Alibaba IM SDK (not served by any registry): the places the app customises.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
	CONVERSATION_FRAGMENT_POINTCUT,
	CONVERSATION_FRAGMENT_OPERATION_POINTCUT,
	CHATTING_FRAGMENT_UI_POINTCUT,
	CHATTING_FRAGMENT_OPERATION_POINTCUT,
	CONTACTS_OP_POINTCUT
}
