/*
 * Basic user identity; serializable so that Advice, which embeds it, can be serialized too.
 */
package app.model

import java.io.Serializable

/**
 * age defaults to null when it is not supplied.
 */
data class User (val id:String,
                 val name:String,
                 val sex:String,
                 val type:Int,
                 val isAdmin:Boolean,
                 val age:Int?=null):Serializable
