/*
 * Holds the result of a call-time request. It combines the common RequestResult fields with a
 * nested payload holding the call index, call time and fee amount as ints. The getters and setters
 * only read and write these fields and perform no checks.
 */
package com.calvovio.tccall.models;

public class TnmsCallTimeResult extends RequestResult {

    private CallTimeResult result_obj;

    public CallTimeResult getResult_obj() {
        return result_obj;
    }

    public void setResult_obj(CallTimeResult result_obj) {
        this.result_obj = result_obj;
    }

    public class CallTimeResult {
        private int call_time;
        private int fee_amt;
        private int call_idx;

        public int getCall_idx() {
            return call_idx;
        }

        public void setCall_idx(int call_idx) {
            this.call_idx = call_idx;
        }

        public int getCall_time() {
            return call_time;
        }

        public void setCall_time(int call_time) {
            this.call_time = call_time;
        }

        public int getFee_amt() {
            return fee_amt;
        }

        public void setFee_amt(int fee_amt) {
            this.fee_amt = fee_amt;
        }
    }
}
