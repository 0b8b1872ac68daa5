/*
 * Minimal optional value: of wraps a value or returns the shared empty instance for null, get
 * throws when empty, and map applies a Function only to a present value.
 */
package com.tallerex.kasukabecity.scene.levelup.model;

import java.util.NoSuchElementException;

class Option<T> {

	private final T t;
	private final boolean empty;
	/**
	 * One instance serves every type parameter; empty() casts it, which holds because it never
	 * carries a value.
	 */
	private static final Option<?> EMPTY = new Option<>();

	private Option(T t) {
		this.t = t;
		this.empty = false;
	}

	private Option() {
		this.t = null;
		this.empty = true;
	}

	boolean isEmpty() {
		return this.empty;
	}

	T get() throws NoSuchElementException {
		if (this.empty) {
			throw new NoSuchElementException("there is no element");
		}
		return this.t;
	}

	<U> Option<? extends U> map(Function<? super T, ? extends U> mapper) {
		if (this.empty) {
			return empty();
		} else {
			// Going through of means a mapper returning null gives empty, not a present null.
			return of(mapper.apply(this.t));
		}
	}

	static <U> Option<U> empty() {
		@SuppressWarnings("unchecked")
		Option<U> t = (Option<U>) EMPTY;
		return t;
	}

	static <U> Option<U> of(U u) {
		if (u == null) {
			return Option.empty();
		} else {
			return new Option<>(u);
		}
	}

	interface Function<I, O> {

		O apply(I i);
	}
}
