package com.zm.module.task.viewmodel

import androidx.lifecycle.ViewModel
import com.zm.common.router.KueRouter
import service.ITaskService

/** The task page's model: a reward dialog's click reloads what the task changed (the coins). */
class GameViewModel : ViewModel() {
    fun onDialogClick() {
        (KueRouter.service("/task/service") as? ITaskService)?.refresh(true)
    }
}
