/*
 * Checks the SQLite receipt table helper on Robolectric's application context. Rows are keyed by
 * purchase token: save with false inserts, save with true updates the row with the same token,
 * queryAll returns the rows in the order they were first saved, and delete removes a row by token.
 */
package com.kr.pay.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kr.pay.database.bean.KrPayReceipt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The receipt store on Robolectric's SQLite: save inserts or updates by purchase token, queryAll
 * reads the rows back, delete removes by token.
 */
@RunWith(RobolectricTestRunner.class)
public class KrPayDataTableHelperTest {

    /**
     * Every field is fixed except the token and the consumed flag, so the rows differ only in
     * those two.
     */
    private static KrPayReceipt receipt(String token, int consumed) {
        KrPayReceipt receipt = new KrPayReceipt();
        receipt.setCpOrderId("CP1001");
        receipt.setSdkOrderId("SDK00000001");
        receipt.setSignature("signature");
        receipt.setOriginalJson("{\"purchaseToken\":\"" + token + "\"}");
        receipt.setPurchaseToken(token);
        receipt.setConsumed(consumed);
        return receipt;
    }

    @Test
    public void savesQueriesAndDeletesByPurchaseToken() {
        KrPayDataTableHelper helper = new KrPayDataTableHelper(RuntimeEnvironment.getApplication());

        assertTrue(helper.save(receipt("token-a", 0), false));
        assertTrue(helper.save(receipt("token-b", 0), false));
        // The same token again updates its row.
        assertTrue(helper.save(receipt("token-a", 1), true));

        // Two rows remain. token-a now has consumed 1 and keeps its other fields; token-b still
        // has consumed 0.
        List<KrPayReceipt> rows = helper.queryAll();
        assertEquals(2, rows.size());
        assertEquals("token-a", rows.get(0).getPurchaseToken());
        assertEquals(1, rows.get(0).getConsumed());
        assertEquals("CP1001", rows.get(0).getCpOrderId());
        assertEquals("SDK00000001", rows.get(0).getSdkOrderId());
        assertEquals("signature", rows.get(0).getSignature());
        assertEquals(0, rows.get(1).getConsumed());

        // delete reports true and leaves only token-b.
        assertTrue(helper.delete("token-a"));
        rows = helper.queryAll();
        assertEquals(1, rows.size());
        assertEquals("token-b", rows.get(0).getPurchaseToken());
    }
}
