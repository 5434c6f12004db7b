/*
 * Maps country names and ISO codes to each other and to flag drawable ids. refreshCountries
 * fetches tags from the server, and updateCountries fills two in-memory maps of lowercase
 * iso-to-name and name-to-iso pairs from them. The maps start empty, so until a refresh has
 * completed, name lookups rely only on the built-in table in getOldIsoByCountryName, and
 * getNameByIso returns its default. Flag lookups build the name "ic_flag_" plus the lowercase ISO
 * code and resolve it through Utils.getDrawableResourceId, using the context held by Common.
 */
package com.garmefen.play.ui

import android.util.Log
import com.garmefen.play.Common
import com.garmefen.play.Utils
import com.garmefen.play.api.TagsApi
import com.garmefen.play.data.ANRetrofit
import com.garmefen.play.model.Tag
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Being an object, the two maps live for the whole process and are shared by every caller. A
 * refresh adds or overwrites entries but never removes any.
 */
object CountryUtils {
    /**
     * Holds lowercase ISO code to lowercase country name and is written only by updateCountries.
     */
    private val mapIsoName = HashMap<String, String>()
    /**
     * Holds the reverse of mapIsoName, from lowercase name to lowercase ISO code. If two codes
     * carry the same name, the pair written later wins here.
     */
    private val mapNameIso = HashMap<String, String>()

    /**
     * Builds the resource name from the code alone, so "DE" gives "ic_flag_de". What comes back
     * for a name with no drawable depends on Utils.getDrawableResourceId.
     */
    fun getFlagByIso(iso: String): Int {
        val context = Common.getInstance().context
        return Utils.getDrawableResourceId(
            context,
            "ic_flag_" + iso.toLowerCase()
        )
    }

    /**
     * Resolves the name to an ISO code first. When neither the loaded map nor the built-in table
     * knows the name, the code is empty and the name looked up is just "ic_flag_".
     */
    fun getFlagByCountryName(countryName: String): Int {
        val iso = getIsoByName(countryName)
        val context = Common.getInstance().context
        return Utils.getDrawableResourceId(
            context,
            "ic_flag_" + iso.toLowerCase()
        )
    }

    fun getIsoByName(countryName: String): String {
        // Keys are stored lowercase, so "Germany" and "germany" hit the same entry. Spaces and
        // punctuation must still match the server's name exactly, unlike in the fallback table.
        val iso = mapNameIso[countryName.toLowerCase()]
        if(iso != null) {
            return iso
        } else {
            // Names missing from the loaded countries fall back to the built-in table
            return getOldIsoByCountryName(countryName)
        }
    }

    /**
     * A null iso, or one not loaded yet, yields defaultName. A null defaultName yields the empty
     * string.
     */
    fun getNameByIso(iso: String?, defaultName: String? = ""): String {
        val name = iso?.let { mapIsoName[it.toLowerCase()] }
        // capitalize changes only the first character, so a stored "united kingdom" comes back as
        // "United kingdom".
        return name?.capitalize() ?: defaultName ?: ""
    }

    /**
     * Requests tags from Common's apiUrl on the io scheduler and handles the result on the main
     * thread, so the maps are written there. The call returns at once, and lookups made before the
     * response arrives see the old maps. If service is null, no request is made. The subscription
     * is not kept, so it cannot be cancelled from here.
     */
    fun refreshCountries() {
        val api = ANRetrofit(Common.getInstance().apiUrl, TagsApi::class.java)
        api.service?.get()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { tagsList ->
                    updateCountries(tagsList)
                },
                {
                    // A failed request only logs. The maps keep whatever they held before, which
                    // may be nothing.
                    Log.e("Error", "error")
                }
            )
    }

    /**
     * Reads only the children of tags whose type is LOCATION; other tags and their children are
     * ignored. Each child adds one pair to both maps, with code and name lowercased. Existing
     * entries are overwritten, not cleared, so countries the server stops sending stay in the
     * maps.
     */
    fun updateCountries(tagsList: List<Tag>) {
        for (tag in tagsList) {
            // === compares references, which for an enum constant gives the same result as
            // equality because each constant is a single instance.
            if (tag.type === Tag.TypeEnum.LOCATION) {
                // Location tags with a null or empty child list contribute nothing.
                if (tag.children != null && tag.children?.size!! > 0) {
                    for (locationTag in tag.children!!) {
                        // For example, a child with isoCode "DE" and name "Germany" stores "de" to
                        // "germany" here and "germany" to "de" on the next line.
                        mapIsoName.put(locationTag.isoCode.toLowerCase(), locationTag.name.toLowerCase())
                        mapNameIso.put(locationTag.name.toLowerCase(), locationTag.isoCode.toLowerCase())
                    }
                }
            }
        }
    }

    /**
     * Returns the lowercase code, or the empty string for an unknown name. Only spaces,
     * apostrophes, ampersands, hyphens and parentheses are removed, so other punctuation such as
     * dots or commas stays in the key. For example, "Bosnia & Herzegovina" becomes
     * "bosniaherzegovina" and maps to "ba", and "Guinea-Bissau" becomes "guineabissau" and maps to
     * "gw", while "St. Lucia" becomes "st.lucia", matches no entry and returns "".
     */
    private fun getOldIsoByCountryName(countryName: String): String {
        // Built-in name-to-ISO table, matched on the name without spaces and punctuation
        val nameWithoutSpaces = countryName
            .replace(" ", "")
            .replace("'", "")
            .replace("&", "")
            .replace("-", "")
            .replace("(", "")
            .replace(")", "")
        // Spaces are already gone before trim runs, so trim only strips other leading or trailing
        // whitespace such as tabs or newlines. Several countries are listed under more than one
        // spelling, each mapped to the same code. Accented entries such as "ålandislands" match
        // because lowercasing keeps the accents.
        return when (nameWithoutSpaces.trim().toLowerCase()) {
            "andorra" -> "ad"
            "unitedarabemirates" -> "ae"
            "afghanistan" -> "af"
            "antiguaandbarbuda" -> "ag"
            "antiguabarbuda" -> "ag"
            "anguilla" -> "ai"
            "albania" -> "al"
            "armenia" -> "am"
            "angola" -> "ao"
            "antarctica" -> "aq"
            "argentina" -> "ar"
            "americansamoa" -> "as"
            "austria" -> "at"
            "australia" -> "au"
            "aruba" -> "aw"
            "ålandislands" -> "ax"
            "alandislands" -> "ax"
            "azerbaijan" -> "az"
            "bosniaandherzegovina" -> "ba"
            "bosniaherzegovina" -> "ba"
            "barbados" -> "bb"
            "bangladesh" -> "bd"
            "belgium" -> "be"
            "burkinafaso" -> "bf"
            "bulgaria" -> "bg"
            "bahrain" -> "bh"
            "burundi" -> "bi"
            "bailiwickofguernsey" -> "gg"
            "benin" -> "bj"
            "saintbarthelemy" -> "bl"
            "bermuda" -> "bm"
            "bruneidarussalam" -> "bn"
            "brunei" -> "bn"
            "bolivia" -> "bo"
            "caribbeannetherlands" -> "bq"
            "brazil" -> "br"
            "bahamas" -> "bs"
            "bhutan" -> "bt"
            "bouvetisland" -> "bv"
            "botswana" -> "bw"
            "belarus" -> "by"
            "belize" -> "bz"
            "canada" -> "ca"
            "cocosislands" -> "cc"
            "cocosisland" -> "cc"
            "democraticrepublicofthecongo" -> "cd"
            "centralafricanrepublic" -> "cf"
            "republicofthecongo" -> "cg"
            "congo" -> "cg"
            "switzerland" -> "ch"
            "cotedivoire" -> "ci"
            "ivorycoast" -> "ci"
            "cookislands" -> "ck"
            "chile" -> "cl"
            "cameroon" -> "cm"
            "china" -> "cn"
            "colombia" -> "co"
            "costarica" -> "cr"
            "cuba" -> "cu"
            "caboverde" -> "cv"
            "capeverde" -> "cv"
            "curacao" -> "cw"
            "christmasisland" -> "cx"
            "cyprus" -> "cy"
            "czechrepublic" -> "cz"
            "germany" -> "de"
            "djibouti" -> "dj"
            "denmark" -> "dk"
            "dominica" -> "dm"
            "dominicanrepublic" -> "do"
            "algeria" -> "dz"
            "ecuador" -> "ec"
            "estonia" -> "ee"
            "egypt" -> "eg"
            "westernsahara" -> "eh"
            "eritrea" -> "er"
            "spain" -> "es"
            "ethiopia" -> "et"
            "finland" -> "fi"
            "fiji" -> "fj"
            "falklandislands" -> "fk"
            "micronesia" -> "fm"
            "faroeislands" -> "fo"
            "frenchpolynesia" -> "pf"
            "france" -> "fr"
            "gabon" -> "ga"
            "greatbritain" -> "gb"
            "grenada" -> "gd"
            "georgia" -> "ge"
            "frenchguiana" -> "gf"
            "ghana" -> "gh"
            "gibraltar" -> "gi"
            "greenland" -> "gl"
            "gambia" -> "gm"
            "guinea" -> "gn"
            "guadeloupe" -> "gp"
            "equatorialguinea" -> "gq"
            "greece" -> "gr"
            "southgeorgiaandthesouthsandwichislands" -> "gs"
            "guatemala" -> "gt"
            "guam" -> "gu"
            "guineabissau" -> "gw"
            "guyana" -> "gy"
            "unitedkingdom" -> "gb"
            "hongkong" -> "hk"
            "heardislandandmcdonaldislands" -> "hm"
            "honduras" -> "hn"
            "croatia" -> "hr"
            "haiti" -> "ht"
            "hungary" -> "hu"
            "indonesia" -> "id"
            "ireland" -> "ie"
            "israel" -> "il"
            "isleofman" -> "im"
            "india" -> "in"
            "britishindianoceanterritory" -> "io"
            "britishindianoceanter" -> "io"
            "iraq" -> "iq"
            "iran" -> "ir"
            "iceland" -> "is"
            "italy" -> "it"
            "jersey" -> "je"
            "jamaica" -> "jm"
            "jordan" -> "jo"
            "japan" -> "jp"
            "kenya" -> "ke"
            "kyrgyzstan" -> "kg"
            "cambodia" -> "kh"
            "kiribati" -> "ki"
            "comoros" -> "km"
            "saintkittsandnevis" -> "kn"
            "northkorea" -> "kp"
            "koreanorth" -> "kp"
            "koreanort" -> "kp"
            "southkorea" -> "kr"
            "koreasouth" -> "kr"
            "koreasout" -> "kr"
            "kuwait" -> "kw"
            "caymanislands" -> "ky"
            "kazakhstan" -> "kz"
            "laos" -> "la"
            "lebanon" -> "lb"
            "saintlucia" -> "lc"
            "liechtenstein" -> "li"
            "srilanka" -> "lk"
            "liberia" -> "lr"
            "lesotho" -> "ls"
            "lithuania" -> "lt"
            "luxembourg" -> "lu"
            "latvia" -> "lv"
            "libya" -> "ly"
            "morocco" -> "ma"
            "monaco" -> "mc"
            "moldova" -> "md"
            "montenegro" -> "me"
            "saintmartin" -> "mf"
            "madagascar" -> "mg"
            "marshallislands" -> "mh"
            "macedonia" -> "mk"
            "northmacedonia" -> "mk"
            "mali" -> "ml"
            "myanmar" -> "mm"
            "mongolia" -> "mn"
            "macau" -> "mo"
            "northernmarianaislands" -> "mp"
            "martinique" -> "mq"
            "mauritania" -> "mr"
            "montserrat" -> "ms"
            "malta" -> "mt"
            "mauritius" -> "mu"
            "maldives" -> "mv"
            "malawi" -> "mw"
            "mexico" -> "mx"
            "malaysia" -> "my"
            "mozambique" -> "mz"
            "namibia" -> "na"
            "newcaledonia" -> "nc"
            "niger" -> "ne"
            "norfolkisland" -> "nf"
            "nigeria" -> "ng"
            "netherlandantilles" -> "an"
            "nicaragua" -> "ni"
            "netherlands" -> "nl"
            "norway" -> "no"
            "nepal" -> "np"
            "nauru" -> "nr"
            "niue" -> "nu"
            "newzealand" -> "nz"
            "oman" -> "om"
            "panama" -> "pa"
            "peru" -> "pe"
            "papuanewguinea" -> "pg"
            "phillipines" -> "ph"
            "philippines" -> "ph"
            "pakistan" -> "pk"
            "poland" -> "pl"
            "saintpierreandmiquelon" -> "pm"
            "pitcairnisland" -> "pn"
            "pitcairnislands" -> "pn"
            "puertorico" -> "pr"
            "palestine" -> "ps"
            "portugal" -> "pt"
            "palau" -> "pw"
            "paraguay" -> "py"
            "qatar" -> "qa"
            "réunion" -> "re"
            "reunion" -> "re"
            "romania" -> "ro"
            "republicofserbia" -> "rs"
            "serbia" -> "rs"
            "russia" -> "ru"
            "rwanda" -> "rw"
            "saudiarabia" -> "sa"
            "solomonislands" -> "sb"
            "seychelles" -> "sc"
            "sudan" -> "sd"
            "sweden" -> "se"
            "singapore" -> "sg"
            "stlucia" -> "lc"
            "stkittsnevis" -> "kn"
            "saintvincentandthegrenadines" -> "vc"
            "stvincentgrenadines" -> "vc"
            "sainthelena" -> "sh"
            "slovenia" -> "si"
            "svalbardandjanmayen" -> "sj"
            "slovakia" -> "sk"
            "sierraleone" -> "sl"
            "sanmarino" -> "sm"
            "senegal" -> "sn"
            "somalia" -> "so"
            "suriname" -> "sr"
            "southsudan" -> "ss"
            "saotomeandprincipe" -> "st"
            "elsalvador" -> "sv"
            "syria" -> "sy"
            "eswatini" -> "sz"
            "swaziland" -> "sz"
            "turksandcaicosislands" -> "tc"
            "turksandcaicosis" -> "tc"
            "turkscaicosislands" -> "tc"
            "chad" -> "td"
            "frenchsouthernandantarcticlands" -> "tf"
            "togo" -> "tg"
            "thailand" -> "th"
            "tajikistan" -> "tj"
            "tokelau" -> "tk"
            "timorleste" -> "tl"
            "turkmenistan" -> "tm"
            "tunisia" -> "tn"
            "tonga" -> "to"
            "turkey" -> "tr"
            "trinidadandtobago" -> "tt"
            "trinidadtobago" -> "tt"
            "tuvalu" -> "tv"
            "taiwan" -> "tw"
            "tanzania" -> "tz"
            "ukraine" -> "ua"
            "uganda" -> "ug"
            "unitedaraberimates" -> "ae"
            "unitedstatesminoroutlyingislands" -> "um"
            "unitedstatesofamerica" -> "us"
            "unitedstates" -> "us"
            "wakeisland" -> "um"
            "usa" -> "us"
            "uraguay" -> "uy"
            "uruguay" -> "uy"
            "uzbekistan" -> "uz"
            "vaticancity" -> "va"
            "vaticancitystate" -> "va"
            "wallisandfutuna" -> "wf"
            "virginislands" -> "vi"
            "virginislandsus" -> "vi"
            "virginislandsusa" -> "vi"
            "virginislandsgb" -> "vg"
            "virginislandsbrit" -> "vg"
            "venezuela" -> "ve"
            "vietnam" -> "vn"
            "vanuatu" -> "vu"
            "samoa" -> "ws"
            "yemen" -> "ye"
            "mayotte" -> "yt"
            "southafrica" -> "za"
            "zambia" -> "zm"
            "zimbabwe" -> "zw"
            "sintmaarten" -> "sx"
            "stmaarten" -> "sx"
            "afganistan" -> "af"
            else -> ""
        }
    }
}
