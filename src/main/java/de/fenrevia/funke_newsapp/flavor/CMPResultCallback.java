package de.fenrevia.funke_newsapp.flavor;

/**
 * Receives how the consent layer ended (see ConsentManagement).
 */
public interface CMPResultCallback {

    /**
     * Implementations decide what each CMPResult value leads to.
     */
    void onResult(CMPResult result);
}
