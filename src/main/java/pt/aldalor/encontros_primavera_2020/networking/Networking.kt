/*
 * Shows a three-button networking menu and routes each tap: the profile button opens the user
 * profile screen, the QR code button opens the scanner activity once photo permissions check out,
 * and the network button opens the contact list only when a username is stored, otherwise it shows
 * a dialog. The QR path has two entry points: an immediate launch when the permission check
 * passes, and a deferred launch from onRequestPermissionsResult when the PHOTO_PERMISSIONS request
 * comes back granted.
 */
package pt.aldalor.encontros_primavera_2020.networking

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.MainActivity
import pt.aldalor.encontros_primavera_2020.R
import pt.aldalor.encontros_primavera_2020.Utils
import pt.aldalor.encontros_primavera_2020.PHOTO_PERMISSIONS
import pt.aldalor.encontros_primavera_2020.user_profile.UserProfile

class Networking : Fragment() {
    // Host activity, cached in onCreateView
    private var activity : Activity? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val myFragmentView = inflater.inflate(R.layout.networking_menu, container, false)
        Utils.navigationBar(myFragmentView, "Networking", getActivity()!!)

        // The profile listener reads this cached field; its cast requires the host to be a
        // MainActivity, otherwise it throws ClassCastException.
        this.activity = getActivity()

        val perfil = myFragmentView.findViewById<Button>(R.id.perfil)

        val qrcode = myFragmentView.findViewById<Button>(R.id.qrcode)

        val rede = myFragmentView.findViewById<Button>(R.id.rede)

        perfil.setOnClickListener {
            (activity as MainActivity).performTransaction(UserProfile())
        }

        qrcode.setOnClickListener {
            // When the check fails nothing starts here; the scanner can then start only from
            // onRequestPermissionsResult below.
            if (Utils.checkPhotoPermissions(this)) {
                (getActivity() as MainActivity).startNewIntent(QRreader::class.java)
            }
        }

        rede.setOnClickListener {
            // A missing key falls back to "", so an absent username and an empty one both count as
            // not logged in.
            if (App.instance.preferences.getString("Username", "") != "") {
                (getActivity() as MainActivity).performTransaction(NetworkingList())
            }else{
                Utils.showDialog(getActivity()!!, getString(R.string.no_login), -1)
            }
        }

        return myFragmentView
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes get only the superclass handling.
        when (requestCode) {
            PHOTO_PERMISSIONS -> {
                // The scanner starts only when the grant results pass this check; otherwise the
                // tap has no effect.
                if (Utils.checkGrantedPermissions(grantResults)) {
                    (getActivity() as MainActivity).startNewIntent(QRreader::class.java)
                }
                return
            }
        }
    }

}
