package com.gartenex.android.im.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMContactsOperation;

/**
 * Contacts-page advice bound in CustomerAppl. The app shows no IM contacts page, so it keeps the
 * default behaviour.
 */
public class ContactsOperationCustomSample extends IMContactsOperation {

	/**
	 * The pointcut goes straight to the base advice. Nothing is overridden, so the contacts page
	 * keeps every default behaviour.
	 */
	public ContactsOperationCustomSample(Pointcut pointcut) {
		super(pointcut);
	}
}
