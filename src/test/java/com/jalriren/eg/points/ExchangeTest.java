/*
 * Drives code redemption. Exchange sends an unconfirmed Redemption enquiry for a code and starts
 * Exchange_confirm with the customer and the redemption amount. There the partner enters the
 * invoice and sends the confirmed request. confirmScreen skips the enquiry by building that intent
 * directly, and the field and error checks reuse it.
 */
package com.jalriren.eg.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Helpers.Config;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ExchangeTest extends JobTest {
    Exchange exchange;

    @Before
    public void openExchange() throws Exception {
        logIn();
        exchange = Robolectric.buildActivity(Exchange.class).setup().get();
    }

    /**
     * Builds the extras a successful enquiry for a 150 redemption would produce; code picks the
     * code that the confirmed request will name.
     */
    Exchange_confirm confirmScreen(String code) {
        Intent intent = new Intent().putExtra("RedemptionCode", code).putExtra("CustomerName", "أحمد علي")
                .putExtra("RedemptionAmount", "150");
        return Robolectric.buildActivity(Exchange_confirm.class, intent).setup().get();
    }

    @Test
    public void codeIsRedeemedFromExchangeThroughExchangeConfirm() throws Exception {
        type(exchange, R.id.exchange_number, "R5001");
        exchange.findViewById(R.id.enquiry).performClick();
        Intent enquiry = started(exchange, Exchange_confirm.class);
        assertEquals("150", enquiry.getStringExtra("RedemptionAmount"));

        Exchange_confirm confirm = Robolectric.buildActivity(Exchange_confirm.class, enquiry).setup().get();
        assertEquals(" أحمد علي", view(confirm, R.id.Customer).getText().toString());
        type(confirm, R.id.invNumber, "E-2001");
        type(confirm, R.id.totalInvoice, "500");
        confirm.findViewById(R.id.operation_confirm).performClick();
        waitFor(() -> confirm.findViewById(R.id.done).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, confirm.findViewById(R.id.confirmed).getVisibility());
        // 517 is 500 plus the points for the 350 paid (the 500 total less the 150 redemption), at
        // 5 points per 100: 350 × 5 / 100 = 17 after integer division.
        assertEquals(517, rewards.points("C100"));
        confirm.onBackPressed();
        started(confirm, Register.class);

        exchange.findViewById(R.id.enquiry).performClick();
        // The confirmed redemption marked R5001 used, so the same enquiry is now refused and no
        // screen starts.
        waitFor(() -> view(exchange, R.id.exchange_number).getError() != null);
        assertEquals("كود ااستبدال غير صالح", view(exchange, R.id.exchange_number).getError().toString());
        assertNull(shadowOf(exchange).getNextStartedActivity());
    }

    @Test
    public void codeIsRedeemedWithNoPackages() throws Exception {
        // logIn in the setup refilled Packages, so this empties it again to confirm with no
        // package list. A missing or unknown PackageID makes the server use its first package's
        // rate.
        Config.Packages = "";
        Exchange_confirm confirm = confirmScreen("R5001");
        type(confirm, R.id.invNumber, "E-2004");
        type(confirm, R.id.totalInvoice, "500");
        confirm.findViewById(R.id.operation_confirm).performClick();
        waitFor(() -> confirm.findViewById(R.id.done).getVisibility() == View.VISIBLE);
    }

    @Test
    public void failedEnquiryGivesTheFormBack() throws Exception {
        // The server is stopped before the request, so the enquiry fails and the form must come
        // back enabled.
        rewards.stop();
        type(exchange, R.id.exchange_number, "R5001");
        exchange.findViewById(R.id.enquiry).performClick();
        waitFor(() -> exchange.findViewById(R.id.enquiry).getVisibility() == View.VISIBLE);
        assertTrue(view(exchange, R.id.exchange_number).isEnabled());
    }

    @Test
    public void paidAmountIsTheTotalLessTheRedemptionAndNeverBelowIt() {
        Exchange_confirm confirm = confirmScreen("R5001");
        type(confirm, R.id.totalInvoice, "100");
        // 100 less the 150 redemption would be -50; the screen shows 0 instead.
        assertEquals("0", view(confirm, R.id.amount_paid).getText().toString());
        type(confirm, R.id.totalInvoice, "500");
        assertEquals("350", view(confirm, R.id.amount_paid).getText().toString());
        assertEquals("  اجمالى المبلغ المدفوع 500 جنية ", view(confirm, R.id.TotalPaidAmount).getText().toString());

        View paid = confirm.findViewById(R.id.amount_paid);
        paid.requestFocus();
        // A paid amount typed below the computed 350 is put back to 350 once the field loses
        // focus.
        type(confirm, R.id.amount_paid, "300");
        paid.clearFocus();
        assertEquals("350", view(confirm, R.id.amount_paid).getText().toString());
    }

    @Test
    public void fieldChecksSendNothing() {
        // R5 is refused on the screen, so the progress bar never shows and no request is sent.
        type(exchange, R.id.exchange_number, "R5");
        exchange.findViewById(R.id.enquiry).performClick();
        assertEquals("من فضلك ادخل كود الاستبدال", view(exchange, R.id.exchange_number).getError().toString());
        assertEquals(View.GONE, exchange.findViewById(R.id.ExProgress).getVisibility());

        Exchange_confirm confirm = confirmScreen("R5001");
        confirm.findViewById(R.id.operation_confirm).performClick();
        assertEquals("من فضلك ادخل رقم الفاتوره", view(confirm, R.id.invNumber).getError().toString());
        assertEquals(View.GONE, confirm.findViewById(R.id.ConProgress).getVisibility());
    }

    @Test
    public void serviceErrorsGoOnTheirFields() throws Exception {
        Exchange_confirm confirm = confirmScreen("R5001");
        // OLD1 already exists for this partner, so the server refuses it; the screen shows the
        // error on the invoice field and empties that field.
        type(confirm, R.id.invNumber, "OLD1");
        type(confirm, R.id.totalInvoice, "500");
        confirm.findViewById(R.id.operation_confirm).performClick();
        waitFor(() -> view(confirm, R.id.invNumber).getError() != null);
        assertEquals("رقم الفاتورة مستخدم مسبقا", view(confirm, R.id.invNumber).getError().toString());
        assertEquals("", view(confirm, R.id.invNumber).getText().toString());

        type(confirm, R.id.invNumber, "E-2002");
        // 100 paid plus the 150 redemption is under the 500 total, so the server refuses the paid
        // amount. The field is reset to 350 and the confirm button comes back.
        type(confirm, R.id.amount_paid, "100");
        confirm.findViewById(R.id.operation_confirm).performClick();
        waitFor(() -> view(confirm, R.id.amount_paid).getError() != null);
        assertEquals("برجاء كتابة المبلغ المدفوع بطريقة صحيحة", view(confirm, R.id.amount_paid).getError().toString());
        assertEquals("350", view(confirm, R.id.amount_paid).getText().toString());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.confirmed).getVisibility());

        // R9999 is not a known code, so the confirmed request is refused before any invoice check;
        // the screen toasts and returns to Register.
        Exchange_confirm unknown = confirmScreen("R9999");
        type(unknown, R.id.invNumber, "E-2003");
        type(unknown, R.id.totalInvoice, "500");
        unknown.findViewById(R.id.operation_confirm).performClick();
        started(unknown, Register.class);
        assertEquals("كود ااستبدال غير صالح", ShadowToast.getTextOfLatestToast());
    }
}
