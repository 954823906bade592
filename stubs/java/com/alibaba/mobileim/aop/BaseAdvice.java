// Stand-in for the Alibaba IM SDK (not served by any registry): base class of the app's IM customisations.
package com.alibaba.mobileim.aop;

public class BaseAdvice {

	protected final Pointcut pointcut;

	public BaseAdvice(Pointcut pointcut) {
		this.pointcut = pointcut;
	}
}
