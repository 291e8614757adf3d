/*
 * Maps layout ids to binding classes for DataBindingUtil. Only activity_main is known, and it
 * yields an ActivityMainBinding; any other layout, multi-view root, tag or BR id gets null or 0.
 */
package androidx.databinding

import android.view.View
import com.ellaro.base.R
import com.ellaro.base.databinding.ActivityMainBinding

/** Made per app by the data binding compiler; DataBindingUtil loads it. */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int) =
        if (layoutId == R.layout.activity_main) ActivityMainBinding(view) else null

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int) = null

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(localId: Int) = null
}
