/*
 * Immutable pair of a replacement item id and a coin flag that SingleReceiveDialog reads to pick
 * its reward image.
 */
package com.tallerex.kasukabecity.scene.info.layout;

class Transform {

	final int id;
	final boolean isTransformCoin;

	public Transform(int id, boolean isTransformCoin) {
		this.id = id;
		this.isTransformCoin = isTransformCoin;
	}

}
