// Stand-in for the Alibaba IM SDK (not served by any registry): advice for the contacts page
// (CONTACTS_OP_POINTCUT). The stand-in has no contacts page, so nothing calls it.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

public class IMContactsOperation extends BaseAdvice {

	public IMContactsOperation(Pointcut pointcut) {
		super(pointcut);
	}
}
