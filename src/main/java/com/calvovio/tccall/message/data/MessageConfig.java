/*
 * Holds nine long values as get/set pairs with no other logic: four convs fields and five apiLast
 * fields. Unlike the row classes, it does not extend MessageBasic and is not Serializable.
 */
package com.calvovio.tccall.message.data;

public class MessageConfig {
    private long convsLastSyncDate = 0;
    private long convsInitSyncDate = 0;
    /**
     * convsAllLoaded and convsSkipAllLoad are stored as longs rather than booleans, and their
     * setters accept any value, not only 0 and 1.
     */
    private long convsAllLoaded = 0;
    private long convsSkipAllLoad = 0;
    /**
     * The five apiLast fields have no initializer, so they start at 0, Java's default for long
     * fields. A stored 0 therefore looks the same as a value that was never set.
     */
    private long apiLastWriteId;
    private long apiLastWriteDate;
    private long apiLastBookGroupUpdate;
    private long apiLastBookAddressUpdate;
    private long apiLastSendUpdate;

    public long getConvsLastSyncDate() {
        return convsLastSyncDate;
    }

    public void setConvsLastSyncDate(long convsLastSyncDate) {
        this.convsLastSyncDate = convsLastSyncDate;
    }

    public long getConvsInitSyncDate() {
        return convsInitSyncDate;
    }

    public void setConvsInitSyncDate(long convsInitSyncDate) {
        this.convsInitSyncDate = convsInitSyncDate;
    }

    public long getConvsAllLoaded() {
        return convsAllLoaded;
    }

    public void setConvsAllLoaded(long convsAllLoaded) {
        this.convsAllLoaded = convsAllLoaded;
    }

    public long getConvsSkipAllLoad() {
        return convsSkipAllLoad;
    }

    public void setConvsSkipAllLoad(long convsSkipAllLoad) {
        this.convsSkipAllLoad = convsSkipAllLoad;
    }

    public long getApiLastWriteId() {
        return apiLastWriteId;
    }

    public void setApiLastWriteId(long apiLastWriteId) {
        this.apiLastWriteId = apiLastWriteId;
    }

    public long getApiLastWriteDate() {
        return apiLastWriteDate;
    }

    public void setApiLastWriteDate(long apiLastWriteDate) {
        this.apiLastWriteDate = apiLastWriteDate;
    }

    public long getApiLastBookGroupUpdate() {
        return apiLastBookGroupUpdate;
    }

    public void setApiLastBookGroupUpdate(long apiLastBookGroupUpdate) {
        this.apiLastBookGroupUpdate = apiLastBookGroupUpdate;
    }

    public long getApiLastBookAddressUpdate() {
        return apiLastBookAddressUpdate;
    }

    public void setApiLastBookAddressUpdate(long apiLastBookAddressUpdate) {
        this.apiLastBookAddressUpdate = apiLastBookAddressUpdate;
    }

    public long getApiLastSendUpdate() {
        return apiLastSendUpdate;
    }

    public void setApiLastSendUpdate(long apiLastSendUpdate) {
        this.apiLastSendUpdate = apiLastSendUpdate;
    }
}
