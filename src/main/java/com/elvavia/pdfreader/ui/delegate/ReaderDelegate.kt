package com.elvavia.pdfreader.ui.delegate

import android.net.Uri

/**
 * Evènements à surcharger coté développeur
 */
interface ReaderDelegate {
    /**
     * une url sera demandée, comme une ROU ou une URL HTTP.
     * la forme d'une ROU est rou://Path/tc/manifest...epub
     *
     * @return Uri containing the fullPath
     */
    fun fileUrl(): Uri

    /**
     * Une action utilisateur est demandée. Elle s'adresse à l'application (ex: touch d'une librairie)
     * ou au lecteur (ex: un tap sur un lecteur)
     *
     * @return HandleWith Indique où le traitement doit être fait.
     */
    fun handleUrl(url: String?): HandleWith = HandleWith.READER

    /**
     * L'utilisation du lecteur est terminé. Il peut être fermé.
     */
    fun exitReader()
    /**
     * la page de consultation est souscrite au web service permettant d'afficher les  identifiants pour chaque ligne
     * false par defaut
     */
    fun isIdentifierEnabled() : Boolean{
        // Off unless overridden.
        return false
    }

    /**
     * L'utilisateur clique sur un tip, cad sur une icone rattachée à une entité.
     * @param entityId : id de la div parente dans le xhmtl
     * @param tip : action à effectuer
     * @return Unit
     */
    fun onTipClicked(entityId:String,tip:String){

    }

    /**
     * la page doit s'ouvrir en lecture RXE
     * info: ne fonctionne que pour aller en lecture rxe à l'ouverture du document!
     * false par defaut
     */
    fun openReaderWithRxe():Boolean{
        // Only read when the document opens; changing the answer later has no effect.
        return false
    }

    /**
     * Spécifique RXE
     * @param map : Map
     */
    fun shared(map : Map<String,String>){
    }

    /**
     * si utilisé, permet d'avoir une page Rxe personnalisée (pour le mode light/dark par exemple)<br>
     * l'uri doit absolument pointer vers un modèle RXE, avec le placeholder de "frSearchedTitleTemplate" si utilisé
     * @return Uri
     */

    fun themeRxe(): Uri?{
        // Null keeps the built-in RXE page.
        return null
    }

    /**
     * titre du document si utilisation du frSearchedTitleTemplate
     * @return String?
     */
    fun documentTitle(): String?{
        // Null means no title is put into the template.
        return null
    }

    /**
     * Null by default: no bookmark link is passed on.
     */
    fun handleBookmarkUrl(): Uri? =
        null
}
