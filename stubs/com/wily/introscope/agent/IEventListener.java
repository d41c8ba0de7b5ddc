package com.wily.introscope.agent;

import com.wily.introscope.spec.server.transactiontrace.TransactionComponentData;

/**
 * Stand-in for the host agent's API: a post-processor the agent hands each transaction trace
 * component to.
 */
public interface IEventListener {

	void noticeEvent(TransactionComponentData event);
}
