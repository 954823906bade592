// Stand-in for the Alibaba IM SDK (not served by any registry): the place an advice is bound to. The
// stand-in's chat page and conversation list are the pointcuts; they hand themselves to the advice.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
