/*
 * Hosts the museum list fragment under a row of filter spinners and turns each spinner change into
 * a "refresh" command for that fragment. The filters array holds the current city name, sort index
 * and type index. Every selection listener overwrites its own slot and calls sendRefreshCommand,
 * which sends the whole array so the fragment sees all three values. City choices arrive
 * asynchronously from CourseCommonPst, while sort and type choices come from string-array
 * resources. Each spinner's drop-down width is set to a screen-derived value through reflection.
 */
package com.melnera.chameleonmuseum.ui.museum

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.providerImpl.Callback
import com.melnera.chameleonmuseum.provider.providerImpl.CourseCommonPst
import com.melnera.chameleonmuseum.ui.base.ResUtil
import com.melnera.chameleonmuseum.ui.base.createNavigateBar
import com.zenmetor.mgr.KKCompatActivity
import com.zenmetor.mgr.cc.CCBundle
import com.zenmetor.mgr.cc.CCReactManager
import com.zenmetor.ui.base.DensityUtils
import java.util.LinkedList

class MuseumListActivity : KKCompatActivity() {

    var currentFragment: Fragment? = null
    var presenter: CourseCommonPst? = null
    /**
     * Slot 0 holds a city name, which is a key of the presenter's city map and not a code. Slots 1
     * and 2 hold spinner positions as strings. These defaults match MuseumListFragment's starting
     * codes.
     */
    val filters:Array<String> = arrayOf("", "0", "0") // city, sort, type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_museum_list)
        createNavigateBar("变色龙 · 博物馆", true)

        initViews()
    }

    fun initViews() {
        presenter = CourseCommonPst()
        setupCountrySpinner()
        setupCitySpinner()
        setupFilterSpinner()
        setupTypeSpinner()
    }

    /**
     * The country spinner has one fixed entry and no selection listener, so it never changes the
     * filters.
     */
    private fun setupCountrySpinner() {
        val datas = LinkedList<String>().apply { add("中国") }
        val adapter = ArrayAdapter(
            this,
            R.layout.item_board_spinner,
            android.R.id.text1, datas
        )
        adapter.setDropDownViewResource(R.layout.item_view_spinner)
        findViewById<AppCompatSpinner>(R.id.asCountry)?.let { spinner ->
            spinner.adapter = adapter
        }
        adapter.notifyDataSetChanged()
        setSpinnerDropDownWidth(findViewById<AppCompatSpinner>(R.id.asCountry))
    }

    private fun setupCitySpinner() {

        // The selection listener and the adapter built later share this list, so a position the
        // spinner reports indexes the same entries. The list stays empty, and nothing can be
        // selected, until the cities arrive.
        val datas = ArrayList<String>()
        findViewById<AppCompatSpinner>(R.id.asCity)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                filters[0] = datas[position]
                sendRefreshCommand()
            }
        }
        presenter?.getCourseCities(object :Callback<Any?> {
            override fun onResult(t: Any?) {
                // The result must be a non-null map whose keys are city names. Only the keys are
                // shown, and the fragment maps a chosen name back to a code through
                // CourseCommonPst.cities.
                val list = t as Map<String, String>?
                datas.clear()
                datas.addAll(list!!.keys)
                val adapter = ArrayAdapter(
                    this@MuseumListActivity.findViewById<AppCompatSpinner>(R.id.asCity)!!.context,
                    R.layout.item_board_spinner,
                    android.R.id.text1, datas
                )
                adapter.setDropDownViewResource(R.layout.item_view_spinner)
                findViewById<AppCompatSpinner>(R.id.asCity)?.let { spinner ->
                    spinner.adapter = adapter
                }
                adapter.notifyDataSetChanged()
                setSpinnerDropDownWidth(findViewById<AppCompatSpinner>(R.id.asCity))
            }

        })
    }

    private fun setupFilterSpinner() {

        val datas = ResUtil.getStringArray(R.array.sortTitles)
        val adapter = ArrayAdapter(
            this,
            R.layout.item_board_spinner,
            android.R.id.text1, datas
        )
        adapter.setDropDownViewResource(R.layout.item_view_spinner)
        findViewById<AppCompatSpinner>(R.id.asFilter)?.let { spinner ->
            spinner.adapter = adapter
        }
        adapter.notifyDataSetChanged()
        setSpinnerDropDownWidth(findViewById<AppCompatSpinner>(R.id.asFilter))
        findViewById<AppCompatSpinner>(R.id.asFilter)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The sort filter is the row index itself, so picking the third title sends "2".
                filters[1] = position.toString()
                sendRefreshCommand()
            }
        }
    }

    private fun setupTypeSpinner() {

        val datas = resources.getStringArray(R.array.museum_list_types)
        val adapter = ArrayAdapter(
            this,
            R.layout.item_board_spinner,
            android.R.id.text1, datas
        )
        adapter.setDropDownViewResource(R.layout.item_view_spinner)
        findViewById<AppCompatSpinner>(R.id.asTypes)?.let { spinner ->
            spinner.adapter = adapter
        }
        adapter.notifyDataSetChanged()
        setSpinnerDropDownWidth(findViewById<AppCompatSpinner>(R.id.asTypes))
        findViewById<AppCompatSpinner>(R.id.asTypes)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The type filter is likewise the position in museum_list_types.
                filters[2] = position.toString()
                sendRefreshCommand()
            }
        }
    }

    private fun sendRefreshCommand() {
        // "refresh" is the action name that MuseumListFragment.onCall switches on.
        val args = CCBundle.create("refresh")
            .putStringArray("filter", filters)
            .build()
        // The fragment is looked up once and cached. If it is not attached yet, the lookup is
        // tried again on the next command.
        if (currentFragment == null) {
            currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        }
        CCReactManager.invokeSafely(this, args, currentFragment)
    }

    private fun setSpinnerDropDownWidth(spinner: Any?) {
        try {
            // Writes AppCompatSpinner's private mDropDownWidth field directly. A missing field, a
            // null spinner or an argument that is not a spinner raises an exception. The exception
            // is caught and printed, and the spinner keeps its default width.
            val field = AppCompatSpinner::class.java.getDeclaredField("mDropDownWidth")
            field.isAccessible = true
            field[spinner] = DensityUtils.getDropDownWidth(this)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
    }
}
