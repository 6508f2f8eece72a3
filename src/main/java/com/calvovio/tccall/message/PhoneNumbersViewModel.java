/*
 * Keeps the picked participants as one sorted list with no repeated phone numbers and publishes
 * that list through mLiveItems after each change. Every add first compares numbers in digit-only
 * form, then strips non-digits from all stored numbers and sorts again, so stored numbers are
 * always digits only. remove and clear publish only when the list actually changed. Each publish
 * passes the same list object, so observers also see later changes to it.
 */
package com.calvovio.tccall.message;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvovio.tccall.message.data.Participant;

import java.util.ArrayList;
import java.util.Collections;

public class PhoneNumbersViewModel extends ViewModel {

    // Create a LiveData with a list of Participants.
    MutableLiveData<ArrayList<Participant>> mLiveItems = new MutableLiveData<>();
    /**
     * This list is handed out as is by getList and mLiveItems, so callers who edit it directly
     * bypass the digit cleanup and the sorting.
     */
    private ArrayList<Participant> mParticipantLst = new ArrayList<>();

    public PhoneNumbersViewModel() {
    }

    public ArrayList<Participant> getList() {
        return mParticipantLst;
    }

    /*
        Strips every non-digit character from the stored phone numbers.
     */
    private void validatePhoneNumbers() {
        int idx = 0;
        for (Participant participant : mParticipantLst) {
            // Changes the Participant object in place, so the caller's instance also loses its
            // dashes; for example, "010-1234-5678" becomes "01012345678". set writes back the same
            // object without changing the list size, so the for-each loop does not fail.
            participant.setPhoneNumber(participant.getPhoneNumber().replaceAll("[^0-9]",""));
            mParticipantLst.set(idx, participant);

            idx++;
        }
    }

    private void sortParticipants() {
        // The order comes from Participant's own compareTo.
        Collections.sort(mParticipantLst);
    }

    public void add(Participant item) {
        // Example: with "01012345678" already stored, adding "010-1234-5678" is ignored and
        // nothing is published.
        if(havePhoneNumber(item.getPhoneNumber())) {
            return;
        }

        mParticipantLst.add(item);
        validatePhoneNumbers();
        sortParticipants();
        // LiveData requires setValue to be called on the main thread.
        mLiveItems.setValue(mParticipantLst);
    }

    public int getCount() {
        return mParticipantLst.size();
    }

    public void addList(final ArrayList<Participant> list) {
        ArrayList<Participant> newList = new ArrayList<Participant>();

        for (Participant participant : list) {
            boolean isFind = false;
            // Compared in digits, as the stored numbers are, with the stored numbers and with
            // those already taken from this list.
            String phoneNumber = participant.getPhoneNumber().replaceAll("[^0-9]","");
            for (Participant stored : mParticipantLst) {
                if (phoneNumber.equals(stored.getPhoneNumber())) {
                    isFind = true;
                    break;
                }
            }
            // Also checks earlier entries of this same batch, so when two entries share a number
            // in one call only the first is added.
            for (Participant taken : newList) {
                if (phoneNumber.equals(taken.getPhoneNumber().replaceAll("[^0-9]",""))) {
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                newList.add(participant);
            }
        }

        // Publishes once for the whole batch, and not at all when every entry was a repeat.
        if (newList.size() > 0) {
            mParticipantLst.addAll(newList);
            validatePhoneNumbers();
            sortParticipants();

            mLiveItems.setValue(mParticipantLst);
        }
    }

    public ArrayList<String> getPhoneNumberList() {
        ArrayList<String> result = new ArrayList<String>();

        for (Participant item : mParticipantLst) {
            result.add(item.getPhoneNumber());
        }

        return result;
    }

    public String getPlainPhoneNumberString() {
        // Example: the numbers "0101" and "0102" give "0101,0102".
        return TextUtils.join(",", getPhoneNumberList());
    }

    public boolean havePhoneNumber(String phoneNumber) {
        // The input is stripped the same way, while stored numbers are compared as kept; after any
        // add they are already digits only.
        phoneNumber = phoneNumber.replaceAll("[^0-9]","");

        boolean result = false;
        for (Participant item : mParticipantLst) {
            if (item.getPhoneNumber().equals(phoneNumber)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void remove(Participant item) {
        // Matches through Participant's equals, and nothing is published when no element matched.
        if(mParticipantLst.remove(item))  {
            mLiveItems.setValue(mParticipantLst);
        }
    }

    public void clear() {
        // Returns early so that clearing an already empty list does not publish anything.
        if (getCount() == 0) {
            return;
        }

        mParticipantLst.clear();
        mLiveItems.setValue(mParticipantLst);
    }

}
