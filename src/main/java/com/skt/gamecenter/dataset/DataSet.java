/*
 * Maps item names to DataItem nodes and forms one level of a parsed response; the "code" and "msg"
 * entries carry the result status. The map is created on first set, so while it is null every
 * getter returns null or the given default. Typed getters read the item's string and convert it,
 * and append merges another set, joining the child lists of items that share a name.
 */
package com.skt.gamecenter.dataset;

import java.util.HashMap;
import java.util.Iterator;

public class DataSet {

    protected HashMap<String, DataItem> mDataValueMap = null;

    public String getResponseCode() {
        return getString("code");
    }

    /**
     * Needs an exact match: a missing code, "0" or " 0000" all count as failure.
     */
    public boolean isSuccess() {
        String result = getString("code");
        if (result != null && result.compareTo("0000") == 0) {
            return true;
        } 

        return false;
    }

    public String getResponseMessage() {
        return getString("msg");
    }

    public DataItem get(String itemName) {
        return mDataValueMap != null ? mDataValueMap.get(itemName) : null;
    }

    public void set(String itemName, DataItem itemValue) {
        if (mDataValueMap == null) {
            mDataValueMap = new HashMap<String, DataItem>();
        }

        mDataValueMap.put(itemName, itemValue);
    }

    public int getCount() {
        return mDataValueMap != null ? mDataValueMap.size() : 0;
    }

    public String getString(String itemName) {
        DataItem dataValue = get(itemName);
        return dataValue != null ? dataValue.getString() : null;
    }

    /**
     * The default is used both when the item is absent and when it exists with a null value.
     */
    public String getString(String itemName, String defaultString) {
        DataItem dataValue = get(itemName);

        String returnString;
        if (dataValue != null) {
            returnString = dataValue.getString();
            if (returnString != null) return returnString;

        }

        return defaultString;
    }

    public String getDateString(String itemName) {
        return getDateString(itemName, null);
    }

    /**
     * Cuts from the last "." onward, e.g. "10.5.0" becomes "10.5"; a dot at position 0 is kept, so
     * ".5" stays as is.
     */
    public String getDateString(String itemName, String defaultString) {
        String returnString;
        if ((returnString = getString(itemName)) != null) {
            int index = returnString.lastIndexOf(".");
            if (index > 0) {
                returnString = returnString.substring(0, index);
            }
        } else {
            returnString = defaultString;
        }

        return returnString;
    }

    public boolean getBoolean(String itemName, boolean defaultBool) {
        return getBoolean(itemName, "Y", defaultBool);
    }

    /**
     * The default applies only when the item is absent; once it exists the result is true only on
     * an exact, case-sensitive match, so "y" against "Y" gives false even with defaultBool true.
     */
    public boolean getBoolean(String itemName, String trueString, boolean defaultBool) {      
        boolean true_or_false = defaultBool;

        DataItem dataValue = get(itemName);
        if (dataValue != null) {
            String dataString = dataValue.getString();
            if (dataString != null && dataString.compareTo(trueString) == 0) {
                true_or_false = true;
            } else {
                true_or_false = false;
            }
        }

        return true_or_false;
    }

    /**
     * Returns defaultInt both for a missing item and for a value that does not parse as an int.
     */
    public int getInt(String itemName, int defaultInt) {
        DataItem obj = get(itemName);

        return obj != null ? obj.getInt(defaultInt) : defaultInt;
    }

    public double getDouble(String itemName, double defaultDouble) {
        DataItem obj = get(itemName);

        return obj != null ? obj.getDouble(defaultDouble) : defaultDouble;
    }

    public void remove(String itemName) {
        if (mDataValueMap != null) {
            mDataValueMap.remove(itemName);
        }
    }

    /**
     * Empties each item's attributes and children before clearing the map; because append can put
     * the same DataItem objects into several sets, this also empties those items wherever else
     * they are held.
     */
    public void removeAll() {
        if (mDataValueMap != null) {
            Iterator<String> itr = mDataValueMap.keySet().iterator();

            while (itr.hasNext()) {
                Object key = itr.next();
                DataItem nfDataItem = (DataItem)mDataValueMap.get(key);
                if (nfDataItem != null) {
                    nfDataItem.removeAll();
                }
            }
            mDataValueMap.clear();
        }
    }

    /**
     * True only when the item exists and has at least one child.
     */
    protected boolean hasChildData(String itemName) {
        if (mDataValueMap != null && itemName != null) {
            DataItem nfDataItem = (DataItem)mDataValueMap.get(itemName);
            if (nfDataItem != null && nfDataItem.hasChild()) return true;
        }

        return false;
    }

    /**
     * When this set is null or empty, addSet's map is copied whole and its DataItem objects are
     * shared, not cloned. Otherwise each key is merged on its own, and null items are skipped.
     */
    public void append(DataSet addSet) {
        if (addSet == null || addSet.mDataValueMap == null) return;

        if (mDataValueMap == null || mDataValueMap.isEmpty()) {
            mDataValueMap = new HashMap<String, DataItem>(addSet.mDataValueMap);
            return;
        }

        Iterator<String> itr = addSet.mDataValueMap.keySet().iterator();
        while (itr.hasNext()) {
            Object key = itr.next();
            DataItem nfDataItem = (DataItem)addSet.mDataValueMap.get(key);
            if (nfDataItem != null) {
                if (nfDataItem.hasChild()) {
                    DataItem nfDataPrevItem = (DataItem)mDataValueMap.get(key);
                    if (nfDataPrevItem != null) {
                        int childCount = nfDataItem.getChildCount();
                        // Added children follow the existing ones, e.g. 2 existing and 3 added
                        // give 5; the existing item's own value is not changed.
                        for (int i = 0; i < childCount; ++i) {
                            nfDataPrevItem.addChild(nfDataItem.getChild(i));
                        }
                        nfDataPrevItem.setAttribute(nfDataItem);
                    } else {
                        mDataValueMap.put((String)key, nfDataItem);
                    }
                } else if (!hasChildData((String)key)) {
                    mDataValueMap.put((String)key, nfDataItem);
                }
            }
        }
    }
}
