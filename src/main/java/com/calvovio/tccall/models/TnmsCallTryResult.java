/*
 * Holds the result of a call-try request. It combines the common RequestResult fields with a
 * nested payload of a call index and two number strings, link_number and mapping_number. The
 * accessors set and return these fields without validation, and result_obj stays null until it is
 * set.
 */
package com.calvovio.tccall.models;

public class TnmsCallTryResult extends RequestResult {
    private CallTryResult result_obj;

    public CallTryResult getResult_obj() {
        return result_obj;
    }

    public void setResult_obj(CallTryResult result_obj) {
        this.result_obj = result_obj;
    }

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing
     * TnmsCallTryResult.
     */
    public class CallTryResult {
        private int call_idx;
        private String link_number;
        private String mapping_number;

        public int getCall_idx() {
            return call_idx;
        }

        public void setCall_idx(int call_idx) {
            this.call_idx = call_idx;
        }

        public String getLink_number() {
            return link_number;
        }

        public void setLink_number(String link_number) {
            this.link_number = link_number;
        }

        public String getMapping_number() {
            return mapping_number;
        }

        public void setMapping_number(String mapping_number) {
            this.mapping_number = mapping_number;
        }
    }
}
