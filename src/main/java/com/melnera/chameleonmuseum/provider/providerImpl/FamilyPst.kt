/*
 * Builds the requests for adding and editing a child, reading the user profile, renaming the user
 * and uploading user or child portraits, and passes each to the inherited request method. Each
 * method turns its arguments into a body (a string map converted to JSON, a JSONObject string, or
 * multipart parts) and then supplies a success consumer and an error consumer. Both consumers
 * deliver to the caller's callback through runUI, and errors are first turned into a BaseModel by
 * NetUtil.buildDefaultErrorModel so the callback gets one type either way. No state is kept
 * between calls.
 */
package com.melnera.chameleonmuseum.provider.providerImpl

import com.melnera.chameleonmuseum.provider.Gist
import com.melnera.chameleonmuseum.provider.model.BaseModel
import com.melnera.chameleonmuseum.provider.model.UserProfile
import com.melnera.chameleonmuseum.provider.net.BaseViewPresenter
import com.melnera.chameleonmuseum.provider.net.NetUtil
import com.zenmetor.ui.helper.CheckUtil

import io.reactivex.functions.Consumer

import java.io.File
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

class FamilyPst : BaseViewPresenter() {

    /**
     * The portrait and portraitFileKey keys are left out of the map when their values are empty,
     * so the body carries them only when given, while name and idNum are always sent even if
     * empty.
     */
    fun addBaby(portrait: String, portraitFileKey: String, name: String, idNum: String, call: Callback<BaseModel<String>>) {
        val map = HashMap<String, String>()
        if (CheckUtil.isNotEmpty(portrait)) {
            map["portrait"] = portrait
        }
        if (CheckUtil.isNotEmpty(portraitFileKey)) {
            map["portraitFileKey"] = portraitFileKey
        }
        map["name"] = name
        map["idNum"] = idNum

        request(
                Gist.provideService().addChild(NetUtil.toJsonRequestBody(map)),
                Consumer { result -> runUI(call, result) },
                Consumer { error -> runUI(call, NetUtil.buildDefaultErrorModel(error)) }
        )
    }

    /**
     * All three fields are sent unconditionally, and childId names the child record that
     * updateChild changes.
     */
    fun editBaby(name: String, idNum: String, childId: String, call: Callback<BaseModel<String>>) {
        val map = HashMap<String, String>()

        map["name"] = name
        map["idNum"] = idNum
        map["childId"] = childId

        request(
                Gist.provideService().updateChild(NetUtil.toJsonRequestBody(map)),
                Consumer { result -> runUI(call, result) },
                Consumer { error -> runUI(call, NetUtil.buildDefaultErrorModel(error)) }
        )
    }

    /**
     * This request has no body, and the profile reaches the callback as BaseModel<UserProfile>.
     */
    fun getUserInfo(call: Callback<BaseModel<UserProfile>>) {
        request(
                Gist.provideService().getUserProfile(),
                Consumer { result -> runUI(call, result) },
                Consumer { error -> runUI(call, NetUtil.buildDefaultErrorModel(error)) }
        )
    }

    fun editUsername(name: String, call: Callback<BaseModel<String>>) {
        // The single field is built with a JSONObject and sent as a string through
        // NetUtil.toRequestBody rather than through the map helper the child methods use.
        val json = JSONObject()
        json.put("name", name)
        request(
                Gist.provideService().modifyNickname(NetUtil.toRequestBody(json.toString())),
                Consumer { result -> runUI(call, result) },
                Consumer { error -> runUI(call, NetUtil.buildDefaultErrorModel(error)) }
        )
    }

    fun uploadUserPhoto(imagePath: String, call: Callback<BaseModel<String>>) {
        val file = File(imagePath)
        // The file extension is used as the image subtype, falling back to jpg
        val paths = imagePath.split(".")
        // For example, "/sdcard/a.png" splits into "/sdcard/a" and "png", giving image/png, while
        // a path with no dot splits into one element and gets image/jpg.
        val type = if (paths.size > 1) paths[paths.size - 1] else "jpg"
        val requestFile = RequestBody.create(MediaType.parse("image/$type"), file)
        // The multipart part is named "file" and carries the file's own name, not the full path.
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        request(
                Gist.provideService().uploadUserPortrait(body),
                Consumer { result -> runUI(call, result) },
                Consumer { error -> runUI(call, NetUtil.buildDefaultErrorModel(error)) }
        )
    }

    fun uploadChildPhoto(childId: String, imagePath: String, call: Callback<BaseModel<String>>) {
        // The child id is sent as its own part with no media type.
        val childIdPart = RequestBody.create(null, childId)
        val file = File(imagePath)
        // The file extension is used as the image subtype, falling back to jpg
        val paths = imagePath.split(".")
        // Same extension rule as uploadUserPhoto, so "b.webp" is sent as image/webp.
        val type = if (paths.size > 1) paths[paths.size - 1] else "jpg"
        val requestFile = RequestBody.create(MediaType.parse("image/$type"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        // The child id part and the image part go to uploadChildPortrait as separate arguments.
        request(
                Gist.provideService().uploadChildPortrait(childIdPart, body),
                Consumer { result -> runUI(call, result) },
                Consumer { error -> runUI(call, NetUtil.buildDefaultErrorModel(error)) }
        )
    }
}
