package com.amazon.inapp.purchasing;

import java.util.Set;

/** Stand-in for Amazon in-app purchasing's purchase updates response. */
public class PurchaseUpdatesResponse {
    private final String requestId;
    private final Set<Receipt> receipts;
    private final Offset offset;

    PurchaseUpdatesResponse(String requestId, Set<Receipt> receipts, Offset offset) {
        this.requestId = requestId;
        this.receipts = receipts;
        this.offset = offset;
    }

    public String getRequestId() {
        return requestId;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public Offset getOffset() {
        return offset;
    }
}
