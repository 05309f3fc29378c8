/*
 * Binds a MainListItemBean to a class-listing row showing the teacher, address, date, portrait,
 * intro, cover picture, venue and price. The class date and start time are joined with a space and
 * parsed in GMT+8. The calendar's AM_PM field then picks a morning or afternoon label shown after
 * the date.
 */
package com.melnera.chameleonmuseum.ui.item.itemview

import android.content.Context
import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import com.melnera.chameleonmuseum.R
import com.melnera.chameleonmuseum.provider.net.GlideUtil
import com.melnera.chameleonmuseum.ui.item.model.MainListItemBean
import com.zenmetor.recyceler.list.KKBean
import com.zenmetor.recyceler.list.KKView
import com.zenmetor.ui.base.Numb
import com.zenmetor.ui.helper.CheckUtil
import com.zenmetor.ui.widgets.FakeBoldTextView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class MainListItemView(ctx: Context) : KKView(ctx) {
  override fun getLayoutId(): Int {
    return R.layout.item_view_main_list
  }

  var item: MainListItemBean? = null
  override fun getBean(): KKBean? {
    return item
  }

  /**
   * The pattern needs classDate as yyyy-MM-dd and classStart as HH:mm:ss, joined by one space.
   */
  val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
  private val mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"))
  override fun dataBind(bean: KKBean?) {
    // A bean of any other type throws ClassCastException here.
    item = bean as MainListItemBean
    findViewById<TextView>(R.id.tvConnect)?.text = item?.teacherName
    findViewById<FakeBoldTextView>(R.id.tvLocation)?.text = item?.address
    // The formatter and the calendar share GMT+8, so the hour read back is the hour that was
    // parsed.
    dateFormat.timeZone = TimeZone.getTimeZone("GMT+8:00")
    // A null field turns into the text "null", and any text that does not match the pattern makes
    // parse throw.
    mCalendar.time = dateFormat.parse("${item?.classDate} ${item?.classStart}")
    // For example, a start of 09:30:00 gives AM_PM 0 and the morning label, and 14:00:00 gives the
    // afternoon label.
    var tagAM_PM = if (mCalendar.get(Calendar.AM_PM) == 0) "上午" else "下午"
    findViewById<FakeBoldTextView>(R.id.tvTime)?.text = "${item?.classDate}  $tagAM_PM"
    var hasPortrait = CheckUtil.isNotEmpty(item?.teacherPortrait)
    // With no portrait the default avatar is shown.
    if (hasPortrait) {
      GlideUtil.loadImg(context, item?.teacherPortrait ?: "", findViewById<ImageView>(R.id.ivTeacherPhoto))
    } else {
      findViewById<ImageView>(R.id.ivTeacherPhoto)?.setImageResource(R.mipmap.icon_bg_avatar)
    }
    findViewById<TextView>(R.id.tvFeatures)?.text = item?.courseIntro
    if (context != null && findViewById<ImageView>(R.id.ivMuseumPhoto) != null) {
      // A null cover picture is passed on as an empty string.
      GlideUtil.loadImg(context, item?.coverPic ?: "", findViewById<ImageView>(R.id.ivMuseumPhoto))

    }
    findViewById<FakeBoldTextView>(R.id.tvMuseumName)?.text = item?.venueName
    // The price is passed to toString first, so a null price becomes "null". It is shown in
    // orange, enlarged twice, then followed by two non-breaking spaces and the label.
    findViewById<TextView>(R.id.tvKeywords)?.text = Html.fromHtml("<font color = '#ff6e00'><big><big>¥${Numb.formatNumberString(item?.price.toString())}</big></big></font>&#160;&#160;${item?.lable}")
  }
}
