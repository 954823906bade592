// Stand-in for the Alibaba IM SDK (not served by any registry): records which advice class the app binds
// to each pointcut. The stand-in's pages make their advice through createAdvice, with the (Pointcut)
// constructor.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {

	private static final Map<PointCutEnum, Class<?>> advices = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

	public static synchronized void blindAdvice(PointCutEnum pointCut, Class<?> adviceClass) {
		advices.put(pointCut, adviceClass);
	}

	public static synchronized Class<?> getAdviceClass(PointCutEnum pointCut) {
		return advices.get(pointCut);
	}

	/** A new instance of the advice bound to pointCut, or null if none is bound. */
	public static Object createAdvice(PointCutEnum pointCut, Pointcut owner) {
		Class<?> adviceClass = getAdviceClass(pointCut);
		if (adviceClass == null) {
			return null;
		}
		try {
			return adviceClass.getConstructor(Pointcut.class).newInstance(owner);
		} catch (Exception e) {
			throw new RuntimeException("cannot make advice " + adviceClass.getName(), e);
		}
	}
}
