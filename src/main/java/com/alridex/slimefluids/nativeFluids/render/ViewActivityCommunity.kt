/*
 * Wires the community tab of the presets sheet. One adapter over the activity's communityPresets
 * is created once. Every tap on the tab shows the list, shows the progress bar and enqueues a new
 * fetch. Both callbacks run on the main thread through apiService's executor, so they touch views
 * directly.
 */
package com.alridex.slimefluids.nativeFluids.render

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.alridex.slimefluids.R
import com.alridex.slimefluids.utils.niceSwitch.DbItemList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * The community tab of the presets sheet: the list tagged COMMUNITY_PRESET shows the server's
 * presets, fetched again each time the tab is tapped; the custom list hides meanwhile.
 */
internal fun ViewActivity.setUpCommunityPresets() {
    val communityList = findViewById<RecyclerView>(R.id.community_preset_recycler_view)
    val progressBar = findViewById<View>(R.id.progressBarCommunityPreset)
    val adapter = CustomPresetAdapter(this, communityPresets)
    communityList.adapter = adapter
    findViewById<View>(R.id.community_preset_tab).setOnClickListener {
        communityList.visibility = View.VISIBLE
        findViewById<View>(R.id.preset_recycler_view).visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        // A successful fetch replaces the list's contents. A failed status or network error keeps
        // whatever the list held before.
        apiService.getData().enqueue(object : Callback<List<DbItemList>> {
            override fun onResponse(call: Call<List<DbItemList>>, response: Response<List<DbItemList>>) {
                progressBar.visibility = View.GONE
                val presets = response.body()
                // The body is null for error statuses, so both conditions are checked before the
                // list is touched.
                if (response.isSuccessful && presets != null) {
                    // The list is cleared and refilled in place because the adapter holds this
                    // same object.
                    communityPresets.clear()
                    communityPresets.addAll(presets)
                    adapter.refreshAdapter()
                } else {
                    showSnack("Community presets failed: " + response.code(), true)
                }
            }

            override fun onFailure(call: Call<List<DbItemList>>, t: Throwable) {
                progressBar.visibility = View.GONE
                Timber.tag("ViewActivity").e(t, "Community presets failed")
                showSnack("Community presets failed: " + t.message, true)
            }
        })
    }
}
