/*
 * Static helpers that put user-facing messages on screen: single-button AlertDialogs, two-button
 * confirmations, LovelyStandardDialog variants, Toasty toasts, a progress dialog, and a system
 * alert launched as a separate activity. Every display path first calls checkActivityIsFinishing
 * and quietly does nothing (returning null where a Dialog is expected) once the activity is
 * finishing. All confirm overloads funnel into the private confirmBase, which refuses a message
 * and a custom view together. confirm catches that failure and only prints the stack trace, so the
 * caller sees no dialog. The class holds no state, so calls can come in any order, but dialogs and
 * toasts must be shown from the main thread; showToastInBackground exists for that case.
 */
package com.calvovio.tccall.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.calvovio.tccall.R;
import com.calvovio.tccall.SystemAlertDialogActivity;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import es.dmoral.toasty.Toasty;

public class MsgBox {

    /**
     * 에러 메세지 팝업창 (OK)
     *
     * @param context
     * @param msg
     * @return
     */
    public static Dialog error(Context context, String msg) {
        // Passes a fixed title to the titled alert overload, so it returns null instead of a
        // dialog when the activity is finishing.
        return alert(context, "오류", msg);
    }

    /**
     * 에러 메세지 팝업창 (OK)
     *
     * @param context
     * @param msg
     * @param ok
     * @return
     */
    public static Dialog error(Context context, String msg, DialogInterface.OnClickListener ok) {
        // The ok listener replaces the default dismiss handler; an AlertDialog button still closes
        // the dialog after its listener runs.
        return alert(context, "오류", msg, ok);
    }

    /**
     * 현재 Activity가 종료되어 가고 있는 여부를 확인한다.
     * @param context
     * @return
     */
    public static boolean checkActivityIsFinishing(Context context) {
        // If CommonLibs.getActivity yields null the method reports false, so callers go on and try
        // to show UI with that context.
        Activity act = CommonLibs.getActivity(context);
        if (act == null) {
            return false;
        }
        return act.isFinishing();
    }


    /**
     * 확인 버튼만 있는 알림창
     *
     * @param context
     * @param msg
     * @return
     */
    public static Dialog alert(Context context, String msg) {
        // A null return means nothing was shown, so callers that keep the Dialog must check for
        // null before dismissing it.
        if(checkActivityIsFinishing(context)){return null;}

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Title comes from the label_alert resource; the confirm button only dismisses, so the
        // dialog has no side effect besides closing.
        builder.setMessage(msg)
                .setTitle(context.getString(R.string.label_alert))
                .setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The already-shown dialog is returned so the caller can dismiss it or attach listeners
        // later.
        return dialog;
    }

    public static void systemAlert(Context context, String msg) {
        if(checkActivityIsFinishing(context)){return;}
        // The text travels in the extras under the key "msg", so any code that reads it on the
        // receiving side has to use that same key.
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        Intent intent = new Intent(context, SystemAlertDialogActivity.class);
        intent.putExtras(bundle);

        // FLAG_ONE_SHOT lets this PendingIntent be sent once. Newer Android versions require an
        // explicit mutability flag, which FLAG_MUTABLE supplies.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE;

        // The PendingIntent is built and sent at once, which starts SystemAlertDialogActivity from
        // the given context instead of attaching a dialog to a window.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled send is only logged; the caller gets no signal and no alert appears.
            Log.e("systemAlert", e.getMessage());
        }
    }

    /**
     * Lovly Dialog 경고
     * @param context
     * @param title
     * @param msg
     */
    public static void lovlyAlert(Context context, String title, String msg,  View.OnClickListener listener){
        // Returns nothing, so callers cannot close this dialog from code; the listener runs when
        // the confirm button is pressed.
        if(checkActivityIsFinishing(context)){return;}

        LovelyStandardDialog dialog = new LovelyStandardDialog(context);

        // setTextSize(float) uses sp units, so the title is 18sp and the message 15sp. lovlyInfo
        // and lovlyWarning keep the same sizes.
        dialog.configureTitleView(tv -> {
                    tv.setTextSize(18);
                })
                .configureMessageView(tv -> {
                    tv.setTextSize(15);
                })

                .setTopColorRes(R.color.darkBlue)
                .setIcon(R.drawable.ic_info128)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.label_confirm), listener)
                .show();
    }

    /**
     * Lovly Dialog 정보
     * @param context
     * @param title
     * @param msg
     */
    public static void lovlyInfo(Context context, String title, String msg, View.OnClickListener listener){
        if(checkActivityIsFinishing(context)){return;}

        LovelyStandardDialog dialog = new LovelyStandardDialog(context);

        dialog.configureTitleView(tv -> {
                    tv.setTextSize(18);
                })
                .configureMessageView(tv -> {
                    tv.setTextSize(15);
                })

                .setTopColorRes(R.color.deepBlue)
                .setIcon(R.drawable.ic_info128)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.label_confirm), listener)
                .show();
    }

    /**
     * Warning Dialog
     * @param context
     * @param title
     * @param msg
     * @param listener
     */
    public static void lovlyWarning(Context context, String title, String msg, View.OnClickListener listener) {
        // The warning variant swaps in a deepRed header, the denied icon and a red confirm button.
        if(checkActivityIsFinishing(context)){return;}

        LovelyStandardDialog dialog = new LovelyStandardDialog(context);

        dialog.configureTitleView(tv -> {
                    tv.setTextSize(18);
                })
                .configureMessageView(tv -> {
                    tv.setTextSize(15);
                })

                .setTopColorRes(R.color.deepRed)
                .setIcon(R.drawable.ic_denied128)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButtonColor(context.getResources().getColor(R.color.deepRed))
                .setPositiveButton(context.getString(R.string.label_confirm), listener)
                .show();
    }



    /**
     * @param context
     * @param title
     * @param message
     */
    public static Dialog alert(Context context, String title, String message) {
        if(checkActivityIsFinishing(context)){return null;}

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Same as the one-argument alert, except the caller supplies the title instead of the
        // label_alert resource.
        builder.setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 알림창을 보여준다.
     *
     * @param msg
     * @param ok
     * @param context
     */
    public static Dialog alert(Context context, String msg, DialogInterface.OnClickListener ok) {
        if(checkActivityIsFinishing(context)){return null;}

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The caller's ok listener runs on confirm; there is no cancel button, so the confirm
        // button is the only way to close it through a button.
        builder.setMessage(msg)
                .setTitle(context.getString(R.string.label_alert))
                .setPositiveButton(R.string.label_confirm, ok);

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 알림창을 보여준다.
     *
     * @param title
     * @param message
     * @param ok
     * @param context
     */
    public static Dialog alert(Context context, String title, String message, DialogInterface.OnClickListener ok) {
        if(checkActivityIsFinishing(context)){return null;}

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setTitle(title)
                .setPositiveButton(R.string.label_confirm, ok);

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }



    /**
     * 알림창을 보여준다.
     *
     * @param title
     * @param view
     * @param ok
     * @param context
     */
    public static Dialog alert(Context context, String title, View view, DialogInterface.OnClickListener ok) {
        if(checkActivityIsFinishing(context)){return null;}

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Puts a caller-built view in place of a text message, for example a form whose values the
        // ok listener reads back.
        builder.setView(view)
                .setTitle(title)
                .setPositiveButton(R.string.label_confirm, ok);

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }


    /**
     * 여러가지 동작이 들어있는 BASE용
     *
     * @param context
     * @param title
     * @param message
     * @param view
     * @param ok
     * @param cancel
     */
    private static void confirmBase(Context context, String title, String message, View view, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) throws Exception {
        // Bails out before any validation when the activity is finishing, so no exception is
        // thrown in that case.
        if(checkActivityIsFinishing(context)){return;}

        // Message and view are mutually exclusive. For example, message "Hi" with a non-null view
        // throws before any builder exists. An empty string counts as no message, so "" with a
        // view shows the view, and with both absent only the title and buttons appear.
        if (!TextUtils.isEmpty(message) && view != null) {
            throw new Exception("메세지 객체가 중복됩니다.");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setPositiveButton(R.string.label_confirm, ok);

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        else if (view != null) {
            builder.setView(view);
        }

        // With no cancel listener the cancel button just dismisses; otherwise the caller's
        // listener handles the negative click.
        if (cancel == null) {
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
        else {
            builder.setNegativeButton(R.string.label_cancel, cancel);
        }

        AlertDialog dialog = builder.create();
        // The dialog is shown but not returned, so confirm callers cannot hold or dismiss it from
        // code.
        dialog.show();

    }


    /**
     * Confirmation 알림창
     *
     * @param message
     * @param ok
     * @param context
     */
    public static void confirm(Context context, String message, DialogInterface.OnClickListener ok) {
        try {
            // Uses the confirm label resource as the title. The view is null here, so the
            // duplicate check cannot fire; the catch still turns any other failure into a printed
            // stack trace instead of an exception.
            confirmBase(context, context.getString(R.string.label_confirm), message, null, ok, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Confirmation 알림창
     *
     * @param title
     * @param message
     * @param ok
     * @param context
     */
    public static void confirm(Context context, String title, String message, DialogInterface.OnClickListener ok) {
        try {
            confirmBase(context, title, message, null, ok, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Confirmation 알림창
     *
     * @param title
     * @param view
     * @param ok
     * @param context
     */
    public static void confirm(Context context, String title, View view, DialogInterface.OnClickListener ok) {
        try {
            // Passes a null message so the custom view is used; the default cancel button only
            // dismisses.
            confirmBase(context, title, null, view, ok, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Confirmation 알림창
     *
     * @param message
     * @param ok
     * @param cancel
     * @param context
     */
    public static void confirm(Context context, String title, String message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        try {
            // Same as the titled confirm, but the caller's cancel listener replaces the default
            // dismiss.
            confirmBase(context, title, message, null, ok, cancel);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Confirmation로 직접 보이는 부분을 생성할 수 있는 방식. 추가적인 VIEW 객체를 활용할 때 필요
     * 이 방식은 VIEW 객체가 들어가는 방식이라 View에 직접 필요한 값을 추가할 때 필요합니다.
     * 이 값을 활용하기 위해서는 onclick 이벤트에서  @alertView.findViewById(view.getId()) 를 활용해서
     * 값을 가져와서, 활용하면 됩니다. 필요하다면, (alertView를 멤버 변수로)  전역 변수로 만들어서, 활용해도 됩니다.
     *
     * @param alertView ok 또는 cancel 하는 부분에서 입력된 값이 필요할 때, 입력폼 등의 값을 전달할 수 있습니다.
     */
    public static void confirm(Context context, String title, View alertView, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        try {
            // Values typed into alertView stay reachable from the ok and cancel listeners because
            // the caller still holds the same view object.
            confirmBase(context, title, null, alertView, ok, cancel);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showToast(Context context, String msg) {
        // The generic toast is the short info-style Toasty toast.
        showInfoToast(context,msg);
    }

    public static void showNormalToast(Context context, String msg) {
        if(checkActivityIsFinishing(context)){return;}

        // Plain Toasty toast with the library's default duration and no status icon.
        Toasty.normal(context, msg).show();
    }

    public static void showLongToast(Context context, String msg) {
        if(checkActivityIsFinishing(context)){return;}

        Toasty.normal(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showErrorToast(Context context, String msg) {
        if(checkActivityIsFinishing(context)){return;}

        // The true argument makes Toasty show its error icon. The Long variants differ only by
        // Toast.LENGTH_LONG.
        Toasty.error(context, msg, Toast.LENGTH_SHORT, true).show();
    }

    public static void showErrorToastLong(Context context, String msg) {
        if(checkActivityIsFinishing(context)){return;}

        Toasty.error(context, msg, Toast.LENGTH_LONG, true).show();
    }

    public static void showWarningToast(Context context, String msg) {
        if(checkActivityIsFinishing(context)){return;}

        Toasty.warning(context, msg, Toast.LENGTH_SHORT, true).show();
    }

    public static void showWarningToastLong(Context context, String msg) {
        if(checkActivityIsFinishing(context)){return;}

        Toasty.warning(context, msg, Toast.LENGTH_LONG, true).show();
    }

    public static void showInfoToast(Context context, String msg) {
        if(checkActivityIsFinishing(context)){return;}

        Toasty.info(context, msg, Toast.LENGTH_SHORT, true).show();
    }

    public static void showInfoToastLong(Context context, String msg) {
        if(checkActivityIsFinishing(context)){return;}

        Toasty.info(context, msg, Toast.LENGTH_LONG, true).show();
    }


    public static void showSuccessToast(Context context, String msg) {
        if(checkActivityIsFinishing(context)){return;}

        Toasty.success(context, msg, Toast.LENGTH_SHORT, true).show();
    }

    public static void showSuccessToastLONG(Context context, String msg) {
        if(checkActivityIsFinishing(context)){return;}

        Toasty.success(context, msg, Toast.LENGTH_LONG, true).show();
    }

    /**
     * 백그라운드에서 작업을 하여 ShowToast 를 보여주고 싶을때
     * @param context
     * @param msg
     */
    public static void showToastInBackground(Context context, String msg) {
        // Toasts must be shown from a thread with a Looper, so the call is posted to the main
        // looper. The finishing check runs when the Runnable executes, not when it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showInfoToast(context, msg);
            }
        });
    }

    /**
     * 대기 상황에서 보여주는 Dialog
     * @param context
     * @param message
     * @return
     */
    public static ProgressDialog showWatingBox(Context context, String message) {
        if(checkActivityIsFinishing(context)){return null;}

        // Returns the live ProgressDialog (title null), which the caller must dismiss itself;
        // returns null when the activity is finishing.
        return android.app.ProgressDialog.show(context, null, message);
    }

}
