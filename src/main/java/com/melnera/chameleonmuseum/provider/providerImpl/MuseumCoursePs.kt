/*
 * Loads a venue's courses in batches through getMuseumCourses, sending a ListIndicator's value
 * with each request. Results and errors both reach the callback through runUI.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.melnera.chameleonmuseum.ui.item.model.CourseItemBean
import com.zenmetor.recyceler.list.ListIndicator
import io.reactivex.functions.Consumer

class MuseumCoursePs: BaseViewPresenter() {

    private val listIndicator: ListIndicator = ListIndicator.create()

    fun getCourses(venueId: Int, refresh: Boolean, callback: Callback<BaseModel<List<CourseItemBean>>>) {
        // The reset happens before the value is read, so a refresh request uses the reset value.
        if (refresh) {
            listIndicator.reset()
        }
        subscribe(Gist.provideService().getMuseumCourses(venueId, listIndicator.value), Consumer<BaseModel<List<CourseItemBean>>> {
            // Only an OK response with at least one item advances the indicator, so an empty, null
            // or failed batch is asked for again with the same value. The error path below sets no
            // listRefresh.
            if (it.isOK && (it.data?.size ?: 0) > 0) {
                listIndicator.increment()
            }
            it.listRefresh = refresh
            runUI(callback, it)
        }, Consumer<Throwable> {
            runUI(callback, NetUtil.buildDefaultErrorModel(it))
        })
    }

}
