/*
 * Shows a dialog with a numeric text field that collects the app PIN and passes it to the
 * callback. The constructor builds the field and the dialog once, and show() displays them. After
 * showing, show() swaps in a Submit handler that only accepts a PIN of exactly the required
 * length. Any other length leaves the dialog open and shows a toast. Cancel reports onError and
 * then closes the dialog in the usual AlertDialog way.
 */
package meldetec.acuity.mobile.fensatia.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.fensatia.sdk.PinProperties;
import com.fensatia.sdk.callback.AppPinCallback;

public class AppPinAuthenticateDialog {

    private final PinProperties properties;
    private final Context context;
    private final AppPinCallback callback;
    private final EditText pinInput;
    private final AlertDialog appPinDialog;

    public AppPinAuthenticateDialog(PinProperties properties, Context context, AppPinCallback callback) {
        this.properties = properties;
        this.context = context;
        this.callback = callback;
        pinInput=new EditText(this.context);
        LinearLayoutCompat linearLayoutCompat = initDialog();
        // initDialog must run first, because the layout that holds pinInput is passed to the
        // builder's setView.
        appPinDialog= builder(linearLayoutCompat).create();
    }

    private LinearLayoutCompat initDialog(){
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.setHint("PIN");
        LinearLayoutCompat linearLayoutCompat = new LinearLayoutCompat(this.context);
        linearLayoutCompat.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        linearLayoutCompat.setOrientation(LinearLayout.VERTICAL);
        linearLayoutCompat.addView(pinInput);
        return linearLayoutCompat;
    }

    private AlertDialog.Builder builder(LinearLayoutCompat linearLayoutCompat){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // setCancelable(false) blocks the back key and outside taps, so the only ways out are
        // Cancel or a valid Submit. The empty positive listener only makes the button exist so
        // show() can replace its handler.
        builder.setCancelable(false).setMessage("Enter your PIN:").setTitle("App PIN").setView(linearLayoutCompat)
                .setPositiveButton("Submit", (dialog,id)-> {})
                .setNegativeButton("Cancel", (dialog,id)-> {
                    this.callback.onError();
                });
        return builder;
    }

    /**
     * The dialog has to be shown before getButton is called, because AlertDialog buttons are
     * created only when the dialog is shown.
     */
    public void show(){
        appPinDialog.show();
        // replaces the default listener so the dialog stays open on an invalid PIN
        final Button btn = appPinDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(v-> {
            String submitted=pinInput.getText().toString();
            if(isPinLengthValid(submitted, this.properties)){
                this.callback.onSuccess(submitted);
                this.appPinDialog.dismiss();
            }else{
                Toast.makeText(this.context, "Incorrect PIN length", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean isPinLengthValid(String submittedPin, PinProperties properties){
        // This checks only the length. For a required length of 4, "1234" passes while "123" and
        // "12345" fail. An empty field fails unless the required length is 0.
        return submittedPin.length()==properties.getLength();
    }

}
