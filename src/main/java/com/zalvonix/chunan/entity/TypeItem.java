/*
 * Holds one product category. Categories form a tree, because an item's parentTypeID matches
 * another item's typeID.
 */
package com.zalvonix.chunan.entity;

/**
 * 商品类别(顶级类别的parentTypeID为"0")
 */
public class TypeItem {

	private String typeID;
	private String typeName;
	private String parentTypeID;

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getParentTypeID() {
		return parentTypeID;
	}

	public void setParentTypeID(String parentTypeID) {
		this.parentTypeID = parentTypeID;
	}
}
