/*
 * Holds one parsed value as a string, plus optional string attributes and an ordered list of child
 * DataSet objects, so that a DataSet entry can be a plain value or a node of nested records. The
 * attribute map and child list are created only on first write, so every reader checks for null
 * and answers 0, null or a caller default instead. Numeric getters parse the stored string on each
 * call and fall back to a default when it is missing or unparseable.
 */
package com.skt.gamecenter.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DataItem {

    /**
     * Kept as a String even when written through setInt; get() returns this same string typed as
     * Object.
     */
    protected String mItemValue = null;
    protected HashMap<String, String> mItemAttributes = null;

    protected String mChildDataName = null;
    protected ArrayList<DataSet> mChildDataList = null;

    public Object get() {
        return mItemValue;
    }

    public void set(String itemValue) {
        mItemValue = itemValue;
    }

    public void setInt(int itemValue) {
        mItemValue = Integer.toString(itemValue);
    }

    public String getString() {
        return mItemValue;
    }

    public int getInt() {
        return getInt(0);
    }

    /**
     * The parameter doubles as the result: "42" gives 42, while "4x" or a null value leaves
     * defaultInt, since the parse error is swallowed.
     */
    public int getInt(int defaultInt) {
        if (mItemValue != null) {
            try {
                defaultInt = Integer.parseInt(mItemValue);
            } 
            catch (NumberFormatException ex) {
            }
        }

        return defaultInt;
    }

    public double getDouble(double adouble) {
        if (mItemValue != null) {
            try {
                adouble = Double.parseDouble(mItemValue);
            } 
            catch (NumberFormatException ex) {
            }
        }

        return adouble;
    }

    public int getAttributeCount() {
        return mItemAttributes != null ? mItemAttributes.size() : 0;
    }

    public String getAttribute(String attrName) {
        return mItemAttributes != null && attrName != null ? (String)mItemAttributes.get(attrName) : null;
    }

    public int getIntValue(String attrName) {
        return getIntAttribute(attrName, 0);
    }

    /**
     * A missing map, a null name, a missing key and an unparseable value all give defInt; for
     * example an attribute "7" gives 7 and "seven" gives defInt.
     */
    public int getIntAttribute(String attrName, int defInt) {
        if (mItemAttributes == null || attrName == null) return defInt;

        String itemAttr = (String)mItemAttributes.get(attrName);
        if (itemAttr == null) return defInt;

        int returnInt = 0;
        try {
            returnInt = Integer.parseInt(itemAttr);
        } 
        catch (NumberFormatException ex) {
            returnInt = defInt;
        }

        return returnInt;
    }

    /**
     * Null or empty names are dropped without error; a null value is stored, and a repeated name
     * overwrites the earlier value.
     */
    public void setAttribute(String name, String value) {
        if (name == null || name.length() <= 0) return;

        if (mItemAttributes == null) {
            mItemAttributes = new HashMap<String, String>();
        }

        mItemAttributes.put(name, value);
    }

    public void setAttribute(String name, int value) {
        setAttribute(name, Integer.toString(value));
    }

    /**
     * Copies every attribute of dataValue through setAttribute, so matching names are overwritten
     * here; its value and children are not copied. DataSet.append uses this when merging items.
     */
    public void setAttribute(DataItem dataValue) {
        if (dataValue == null || dataValue.getAttributeCount() <= 0) {
            return;
        }

        Iterator<String> itr = dataValue.mItemAttributes.keySet().iterator();
        while (itr.hasNext()) {
            Object key = itr.next();
            Object value = dataValue.mItemAttributes.get(key);
            setAttribute((String)key, (String)value);
        }
    }

    /**
     * Children stay in insertion order; a null childSet is accepted and counted by getChildCount.
     */
    public void addChild(DataSet childSet) {
        if (mChildDataList == null) {
            mChildDataList = new ArrayList<DataSet>();
        }

        mChildDataList.add(childSet);
    }

    public boolean hasChild() {
        return mChildDataList != null && mChildDataList.size() > 0;
    }

    /**
     * An out-of-range index or an empty list gives null rather than throwing.
     */
    public DataSet getChild(int index) {
        return mChildDataList != null && index >= 0 && index < mChildDataList.size() ? 
            (DataSet)mChildDataList.get(index) : 
            null;
    }

    public DataSet getLastChild() {
        if (mChildDataList != null) {
            int index = mChildDataList.size();
            if (index > 0) {
                return (DataSet)mChildDataList.get(index - 1);
            }
        }

        return null;
    }

    public int getChildCount() {
        return mChildDataList != null ? mChildDataList.size() : 0;
    }

    public String getChildName() {
        return mChildDataName;
    }

    public void setChildName(String name) {
        mChildDataName = name;
    }

    /**
     * Clears attributes and children only; mItemValue and mChildDataName keep their values.
     */
    public void removeAll() {
        if (mItemAttributes != null) {
            mItemAttributes.clear();
        }

        if (mChildDataList != null) {
            mChildDataList.clear();
        }
    }

    /**
     * An out-of-range index is ignored; later children shift down by one.
     */
    public void remove(int index) {
        if (mChildDataList != null) {
            if (index >= 0 && index < mChildDataList.size()) {
                mChildDataList.remove(index);
            }
        }
    }
}
