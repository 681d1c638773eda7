/*
 * Serializable node of a flex-style layout tree. Each box holds its grid position, spans, flex
 * direction, alignment, padding, background colour and an optional action list, all as strings,
 * plus its child boxes. A tree is built by creating boxes, filling them through the setters and
 * attaching children with addItem. The child list is serialized with the box, so a whole tree can
 * be serialized from its root.
 */
package com.alibaba.mobileim.extra.flexgrid;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class Box implements Serializable{
	private static final long serialVersionUID = 6560514362251398388L;
	private String style = "";//style
	private String type = "";//type
	/**
	 * Positions, spans and z-index are kept as numeric strings defaulting to "0"; whoever reads
	 * them has to parse them.
	 */
	private String xLocation = "0";//$xlocation
	private String yLocation = "0";//$ylocation
	private String xSpan = "0";//$xspan
	private String ySpan = "0";//$yspan
	private String flexDirection = "column";//$flex-direction 值为[column|row|column-reverse|row-reverse]
	private String justifyContent = "fs";//$justify-content 值为[fs|fe|sc|sa|se]
	private String alignItems = "";//$align-items 值为[fs|fe|c]
	private String zIndex = "0";//z-index
	private boolean isRoot = false;//false 为子节点 true 为父节点
	private String paddingTop = "";//padding-top
	private String paddingLeft = "";//padding-left
	private String paddingDown = "";//padding-down
	private String paddingRight = "";//padding-right
	private String bgColor = "";//background-color
	private String align = "";
	/**
	 * Stays null until setAction receives a non-empty array, so callers of getAction must handle
	 * null.
	 */
	private String[] action = null;
	/**
	 * Child boxes in the order they were added; each parent's children are attached through
	 * addItem.
	 */
	private ArrayList<Box> childrenItem = new ArrayList<Box>();

	public String getType() {
		return type;
	}

	public void setType(String iType) {
		this.type = iType;
	}

	public String getxLocation() {
		return xLocation;
	}

	public void setxLocation(String iXLocation) {
		this.xLocation = iXLocation;
	}

	public String getyLocation() {
		return yLocation;
	}

	public void setyLocation(String iYLocation) {
		this.yLocation = iYLocation;
	}

	public String getxSpan() {
		return xSpan;
	}

	public void setxSpan(String iXSpan) {
		this.xSpan = iXSpan;
	}

	public String getySpan() {
		return ySpan;
	}

	public void setySpan(String iYSpan) {
		this.ySpan = iYSpan;
	}

	public String getJustifyContent() {
		return justifyContent;
	}

	public void setJustifyContent(String iJustifyContent) {
		this.justifyContent = iJustifyContent;
	}

	public String getAlignItems() {
		return alignItems;
	}

	public void setAlignItems(String iAlignItems) {
		this.alignItems = iAlignItems;
	}

	public String getzIndex() {
		return zIndex;
	}

	public void setzIndex(String izIndex) {
		this.zIndex = izIndex;
	}

	public boolean isRoot() {
		return isRoot;
	}

	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String iType) {
		this.style = iType;
	}

	public void addItem(Box item) {
		childrenItem.add(item);
	}

	/**
	 * Returns the live list, so any change the caller makes alters this box's children.
	 */
	public ArrayList<Box> getChildrenItem() {
		return childrenItem;
	}

	/**
	 * Keeps the given list itself as the children; later addItem calls append to that same list.
	 */
	public void setChildrenItem(ArrayList<Box> iChildrenItem) {
		this.childrenItem = iChildrenItem;
	}

	public String getFlexDirection() {
		return flexDirection;
	}

	public void setFlexDirection(String flexDirection) {
		this.flexDirection = flexDirection;
	}

	public String getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(String paddingTop) {
		this.paddingTop = paddingTop;
	}

	public String getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(String paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public String getPaddingDown() {
		return paddingDown;
	}

	public void setPaddingDown(String paddingDown) {
		this.paddingDown = paddingDown;
	}

	public String getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(String paddingRight) {
		this.paddingRight = paddingRight;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}
	public String[] getAction() {
		return action;
	}

	/**
	 * Copies each array element as a string; a null or empty array leaves any earlier action in
	 * place instead of clearing it.
	 */
	public void setAction(JSONArray jsonArray) {
		if(jsonArray != null && jsonArray.length() > 0){
			action = new String[jsonArray.length()];
			for(int i = 0; i < jsonArray.length(); i++){
				action[i] = jsonArray.optString(i);
			}
		}
	}

}
