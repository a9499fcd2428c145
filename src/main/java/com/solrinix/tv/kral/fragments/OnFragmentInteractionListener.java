package com.solrinix.tv.kral.fragments;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface OnFragmentInteractionListener {
    /**
     * action is one of the fragments' action strings. The type of result depends on it: a String
     * channel ID, or Boolean.
     */
    public void onFragmentInteraction(String action,Object result);
}
