/*
 * Pool whose objects come from a Factory, called each time the pool needs a new object; the
 * handout, wait and release hooks do nothing.
 */
package com.lannofen.common.tool.pool;

public class SimplePool<T> extends AbstractPool<T> {
	private Factory<T> factory;

	public SimplePool(int maxObject, int maxWaitingClient, long maxWaitingTime, Factory<T> factory) {
		super(maxObject, maxWaitingClient, maxWaitingTime);
		this.factory = factory;
	}

	@Override
	protected T createNew() {
		return factory.newInstance();
	}

	@Override
	protected void giving(T ret) {

	}

	@Override
	protected void haveWait(T ret, Long timeWaited) {

	}

	@Override
	protected void releasing(T t) {

	}

}
