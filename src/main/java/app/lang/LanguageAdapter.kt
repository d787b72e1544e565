/*
 * Lists the language codes from PrefGame.languages as rows showing a flag or the code in capitals.
 * loadLanguages builds fresh Language items on each call, mapping known codes to flag drawables.
 * getCount, getItem and both view getters use that list instead of the ArrayAdapter's backing
 * list. createView inflates or reuses an item_lang row and fills it from the item at that
 * position.
 */
package app.lang

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import java.util.Locale
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame
import app.ui.gone

/**
 * Each call re-reads PrefGame.languages, so the count and items always follow the current
 * preference.
 */
internal class LanguageAdapter(ctx: Context) : ArrayAdapter<Language>(ctx, 0) {

    fun createView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The whole list is rebuilt for each row, so a position past the current preference size
        // throws IndexOutOfBoundsException.
        val item: Language? = loadLanguages()[position]
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_lang, parent, false)
        if (item != null) {
            // Resource 0 clears a recycled row's flag when this code has none.
            view.findViewById<ImageView>(R.id.ivCountry).setImageResource(item.icon ?: 0)
            view.findViewById<TextView>(R.id.tvCountry).text = item.countryCode.uppercase(Locale.getDefault())
            view.findViewById<TextView>(R.id.tvCountry).gone(item.icon != null)
        }
        return view
    }

    override fun getItem(position: Int): Language? = loadLanguages()[position]

    fun loadLanguages(): List<Language> {
        val list = ArrayList<Language>()
        for (code in PrefGame.languages) {
            // Codes outside the nine listed get no icon, so "nl" becomes Language("nl", null).
            val icon: Int? = when (code) {
                "cz" -> R.drawable.flag_cz
                "de" -> R.drawable.flag_de
                "en" -> R.drawable.flag_en
                "es" -> R.drawable.flag_es
                "fr" -> R.drawable.flag_fr
                "it" -> R.drawable.flag_it
                "pl" -> R.drawable.flag_pl
                "ro" -> R.drawable.flag_ro
                "ru" -> R.drawable.flag_ru
                else -> null
            }
            list.add(Language(code, icon))
        }
        return list
    }

    /**
     * Reads the same fresh list as createView, so count and row indexes agree whenever the
     * preference has not changed in between.
     */
    override fun getCount(): Int = loadLanguages().size

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        createView(position, convertView, parent)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        createView(position, convertView, parent)
}
