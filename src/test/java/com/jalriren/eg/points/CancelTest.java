/*
 * Drives invoice cancellation against the test rewards server. Cancle sends an unconfirmed
 * Cancellation enquiry and starts Confirm_deletion with the invoice details, and that screen's
 * Confirm button sends the confirmed request. The helpers build each screen from the intent of the
 * one before it, so extras pass along as in the app. The checks read the server's point balances
 * to see each step's effect.
 */
package com.jalriren.eg.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CancelTest extends JobTest {
    Cancle cancle;

    @Before
    public void openCancle() throws Exception {
        logIn();
        cancle = Robolectric.buildActivity(Cancle.class).setup().get();
    }

    Intent enquire(String invoice) throws Exception {
        type(cancle, R.id.invoice_Ncancle, invoice);
        cancle.findViewById(R.id.cancel_point).performClick();
        // Fails the test unless the enquiry led to Confirm_deletion; the returned intent carries
        // the extras built from the server's reply.
        return started(cancle, Confirm_deletion.class);
    }

    Confirm_deletion confirm(Intent enquiry) throws Exception {
        Confirm_deletion confirm = Robolectric.buildActivity(Confirm_deletion.class, enquiry).setup().get();
        confirm.findViewById(R.id.Confirm).performClick();
        waitFor(() -> confirm.findViewById(R.id.done).getVisibility() == View.VISIBLE);
        return confirm;
    }

    String cancleError(String invoice) throws Exception {
        // Clearing the old error first makes the waitFor below wait for this request's error
        // instead of returning at once on a stale one.
        view(cancle, R.id.invoice_Ncancle).setError(null);
        type(cancle, R.id.invoice_Ncancle, invoice);
        cancle.findViewById(R.id.cancel_point).performClick();
        waitFor(() -> view(cancle, R.id.invoice_Ncancle).getError() != null);
        return view(cancle, R.id.invoice_Ncancle).getError().toString();
    }

    @Test
    public void invoiceIsCancelledFromCancleThroughConfirmDeletion() throws Exception {
        Intent enquiry = enquire("INV-20");
        assertEquals("600", enquiry.getStringExtra("InvoiceValue"));
        assertEquals("60", enquiry.getStringExtra("Canceled"));

        Confirm_deletion confirm = confirm(enquiry);
        // 1140 is the starting 1200 less the 60 points the invoice earned; INV-20 has no
        // redemption code, so nothing is returned.
        assertEquals(1140, rewards.points("C200"));
        confirm.onBackPressed();
        started(confirm, Register.class);
        // The server has marked INV-20 cancelled, so a new enquiry on it is now refused.
        assertEquals("تم الغاء هذة الفاتورة مسبقا", cancleError("INV-20"));
    }

    @Test
    public void invoicePaidByARedemptionShowsAndReturnsItsPoints() throws Exception {
        Intent enquiry = enquire("INV-21");
        assertEquals("2", enquiry.getStringExtra("Exchange"));
        Confirm_deletion confirm = Robolectric.buildActivity(Confirm_deletion.class, enquiry).setup().get();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.Linear_exchange_value).getVisibility());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.Linear_returned).getVisibility());
        assertEquals("100", view(confirm, R.id.Exchange_value).getText().toString());
        assertEquals("200 نقطة", view(confirm, R.id.Returned).getText().toString());

        confirm(enquiry);
        // Cancelling subtracts the invoice's 10 points and adds back the code's 200, so the
        // balance becomes 1390.
        assertEquals(1200 - 10 + 200, rewards.points("C200"));
    }

    @Test
    public void failedRequestsGiveTheFormsBack() throws Exception {
        Confirm_deletion confirm = Robolectric.buildActivity(Confirm_deletion.class, enquire("INV-20")).setup().get();
        // Stopping the server makes both following requests fail; each screen must then hide its
        // progress and show its button again.
        rewards.stop();
        confirm.findViewById(R.id.Confirm).performClick();
        waitFor(() -> confirm.findViewById(R.id.Confirm).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, confirm.findViewById(R.id.ProgressBar).getVisibility());

        cancle.findViewById(R.id.cancel_point).performClick();
        waitFor(() -> cancle.findViewById(R.id.cancel_point).getVisibility() == View.VISIBLE);
        assertTrue(view(cancle, R.id.invoice_Ncancle).isEnabled());
    }

    @Test
    public void serviceErrorsGoOnTheFieldInCancleAndBackInConfirmDeletion() throws Exception {
        cancle.findViewById(R.id.cancel_point).performClick();
        // No waitFor is needed, because the empty field is caught on the screen without a request.
        assertEquals("من فضلك ادخل رقم الفاتوره", view(cancle, R.id.invoice_Ncancle).getError().toString());
        assertEquals("رقم الفاتورة غير صحيح", cancleError("INV-99"));
        // OLD1 is a known invoice, so its error comes from a later server check than the one that
        // refused the unknown INV-99.
        assertEquals("انتهت المهلة المتاحة للاستبدال", cancleError("OLD1"));

        Intent enquiry = enquire("INV-20");
        confirm(enquiry);
        Confirm_deletion again = Robolectric.buildActivity(Confirm_deletion.class, enquiry).setup().get();
        again.findViewById(R.id.Confirm).performClick();
        // The second confirmed request is refused as already cancelled; the screen toasts the
        // message and finishes without showing done.
        waitFor(again::isFinishing);
        assertEquals("تم الغاء هذة الفاتورة مسبقا", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, again.findViewById(R.id.done).getVisibility());
    }
}
