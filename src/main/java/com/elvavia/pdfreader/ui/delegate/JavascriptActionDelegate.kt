package com.elvavia.pdfreader.ui.delegate

import android.webkit.JavascriptInterface

/**
 * Every method has an empty default body, so an implementation only overrides the callbacks it
 * cares about.
 */
internal interface JavascriptActionDelegate {

    /**
     * Interaction utilisateur sur une action (lancement bonus)
     */
    fun onActionClicked(){

    }

    /**
     * Une donavi-img (navigation quadri) a été clickée
     * @param json : String reçue de la wv correspondant au type CD_
     * @return Unit
     */
    @JavascriptInterface
    fun onItemClicked(json: String){

    }

    /**
     * Un lien a été clické
     * @param href String : correspondant au href
     * @return Unit
     */
    @JavascriptInterface
    fun onLinkClicked(href: String){

    }

    /**
     * Un tip a été clické (= action utilisateur sur 1 bonus/note/medicament )
     * @param json : String reçue de la wv correspondant à un tip = { "entityId": entityId, "tip": tip!!.id,}
     * @return Unit
     */
    fun onTipActionClicked(json: String){

    }

    /**
     * Valide l'affichage d'une Note
     * @param json : String reçue de la wv correspondant à un tip
     * @return Unit
     */
    fun onTipShow(json: String){

    }

    /**
     * Valide la disparition d'une Note
     * @param json : String reçue de la wv correspondant à un tip
     * @return Unit
     */
    fun onTipHide(json: String){

    }
}
