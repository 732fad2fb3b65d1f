/*
 * Tests the view models against the server ServerRule starts. Each load call posts into a
 * LiveData, and await runs the main looper until it sees a non-null value. For that reason a
 * LiveData is nulled before each reload; otherwise await would return the old value at once.
 * rule.ids reads the expected ids straight from stubs/server/data.json, cut into pages of its
 * pageSize.
 */
package com.zm.module.wallpaper.viewmodel

import livedata.CoinInfoLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun itemViewModelLoadsTabsAndPagesOfACategory() {
        val vm = ItemViewModel()
        vm.loadTab(1)
        assertEquals(listOf(11, 12), vm.getTabs().await()!!.map { it.getId() })
        for (page in 1..2) {
            vm.getMediaList().value = null
            vm.loadSingleClassMedia(1, 11, page)
            assertEquals(rule.ids(1, 11, page), vm.getMediaList().await()!!.map { it.id })
        }
        // The two pages must differ, or the loop above could pass on repeated data.
        assertNotEquals(rule.ids(1, 11, 1), rule.ids(1, 11, 2))
        vm.getMediaList().value = null
        // Category 99 has no media, and the result must be an empty list rather than null.
        vm.loadSingleClassMedia(1, 99, 1)
        assertEquals(emptyList<Any>(), vm.getMediaList().await())
    }

    @Test
    fun listViewModelLoadsPagesAndTheItemsAfterOne() {
        val vm = ListViewModel()
        vm.loadListData(2, 22, 2)
        assertEquals(rule.ids(2, 22, 2), vm.listData.await()!!.map { it.id })
        val first = rule.ids(2, 21, 1)
        vm.loadDetailedData(21, first[0].toInt())
        // The detail list holds the items after the given one, running past the page end. If page
        // 1 is [a, b, c] and page 2 starts with d, loading from a yields [b, c, d].
        assertEquals(first.drop(1) + rule.ids(2, 21, 2).take(1), vm.detailedList.await()!!.map { it.id })
    }

    @Test
    fun finishTaskChangesTheTasksAndRefreshesTheCoins() {
        val model = WallPaperModel()
        model.loadTasks()
        assertEquals(0, model.getTasks().await()!!.first { it.id == 59 }.receive_coin_status)
        CoinInfoLiveData.value = null
        ItemViewModel().finishTask(59)
        // Claiming task 59 must raise the coins from 1200 by 88, and loading the tasks again must
        // show it received.
        assertEquals(1200 + 88, CoinInfoLiveData.await()!!.coin)
        model.getTasks().value = null
        model.loadTasks()
        assertEquals(1, model.getTasks().await()!!.first { it.id == 59 }.receive_coin_status)
    }
}
