/*
 * Shows a dialog for choosing a new app PIN, and the prompt states the allowed number of digits.
 * The constructor builds the numeric field and the dialog once, and show() displays them. After
 * showing, show() replaces the Submit handler so that only a PIN whose length falls inside the
 * constraints reaches onSuccess and closes the dialog. Any other length shows a toast and keeps
 * the dialog open. Cancel reports onError.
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

import com.fensatia.sdk.PinConstraints;
import com.fensatia.sdk.callback.AppPinCallback;

public class AppPinEnrolmentDialog {

    private final PinConstraints constraints;
    private final Context context;
    private final AppPinCallback callback;
    private final EditText pinInput;
    private final AlertDialog appPinDialog;

    public AppPinEnrolmentDialog(PinConstraints constraints, Context context, AppPinCallback callback) {
        this.constraints = constraints;
        this.context = context;
        this.callback = callback;
        pinInput=new EditText(this.context);
        LinearLayoutCompat linearLayoutCompat = initDialog();
        // initDialog has to come before builder, which embeds the returned layout, and builder
        // reads constraints, so constraints must already be set.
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
        // The message is worked out once at build time from the constraints, so later changes to
        // the constraints object do not update it. setCancelable(false) leaves Cancel and a valid
        // Submit as the only exits.
        builder.setCancelable(false).setMessage(getAppPinMessage(this.constraints)).setTitle("App PIN").setView(linearLayoutCompat)
                .setPositiveButton("Submit", (dialog,id)-> {})
                .setNegativeButton("Cancel", (dialog,id)-> {
                    this.callback.onError();
                });
        return builder;
    }

    public void show(){
        // getButton only returns the button after the dialog is shown, so this call must stay
        // first.
        appPinDialog.show();
        // replaces the default listener so the dialog stays open on an invalid PIN
        final Button btn = appPinDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(v-> {
            String submitted=pinInput.getText().toString();
            if(isPinLengthValid(submitted, this.constraints)){
                this.callback.onSuccess(submitted);
                this.appPinDialog.dismiss();
            }else{
                Toast.makeText(this.context, "Incorrect PIN length", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * If min and max are both 4, this gives "Select a 4 digit PIN:". For min 4 and max 6 it gives
     * "Select a PIN between 4 - 6 digits:".
     */
    private String getAppPinMessage(PinConstraints constraints){
        if(constraints.getMinLength()==constraints.getMaxLength()){
            return "Select a " + (constraints.getMaxLength()) + " digit PIN:";
        }else{
            return "Select a PIN between " + (constraints.getMinLength()) + " - " + (constraints.getMaxLength()) + " digits:";
        }
    }

    private boolean isPinLengthValid(String submittedPin, PinConstraints constraints){
        // Both bounds are inclusive. With min 4 and max 6, PINs of 4, 5 and 6 digits pass, and 3
        // or 7 digits fail. An empty field passes only if min is 0.
        return submittedPin.length() >= constraints.getMinLength() && submittedPin.length() <= constraints.getMaxLength();
    }

}
