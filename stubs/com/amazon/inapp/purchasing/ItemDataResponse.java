package com.amazon.inapp.purchasing;

/** Stand-in for Amazon in-app purchasing's item data response. */
public class ItemDataResponse {
    public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

    private final ItemDataRequestStatus status;

    ItemDataResponse(ItemDataRequestStatus status) {
        this.status = status;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }
}
