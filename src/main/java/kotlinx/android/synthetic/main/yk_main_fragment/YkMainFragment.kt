/* The views of layout yk_main_fragment by id, for a fragment showing it. */
package kotlinx.android.synthetic.main.yk_main_fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ys.peaswalk.R

val Fragment.auto_wallpaper: View get() = requireView().findViewById(R.id.auto_wallpaper)
val Fragment.yk_bottom_navigation: BottomNavigationView get() = requireView().findViewById(R.id.yk_bottom_navigation)
