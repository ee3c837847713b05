/*
 * Checks model parsing and storage rules without the UI: price strings read from JSON, the rounded
 * set total and like flag, a JSON round trip of a set, merging of partial user updates into the
 * stored user, and how a server's error answer reaches a client's failure command.
 */
package com.dalmero.guru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apppartner.lib.network.BaseClient;
import com.apppartner.lib.network.PostRequester;
import com.dalmero.guru.clients.LikeClient;
import com.dalmero.guru.managers.UserManager;
import com.dalmero.guru.models.ProductData;
import com.dalmero.guru.models.SetData;
import com.dalmero.guru.models.User;

import org.json.JSONObject;
import org.junit.Test;

public class RulesTest extends AppTest {

    @Test
    public void pricesArePaddedAndTheSetTotalRounded() throws Exception {
        // Only a price with one decimal digit gains a trailing zero; whole and two-digit prices
        // pass through as given.
        assertEquals("19.50", new ProductData(new JSONObject("{\"product_price\":\"19.5\"}")).productPrice);
        assertEquals("19", new ProductData(new JSONObject("{\"product_price\":\"19\"}")).productPrice);
        assertEquals("5.25", new ProductData(new JSONObject("{\"product_price\":\"5.25\"}")).productPrice);

        SetData set = new SetData(new JSONObject("{\"set_id\":7,\"user_has_liked\":1,\"products\":[{\"product_price\":\"19.5\"},{\"product_price\":\"5.25\"}]}"));
        // 19.5 + 5.25 = 24.75, stored as 25, so the total is rounded and not cut; the later 19.5
        // case gives 20 for the same reason.
        assertEquals(25, set.setPrice);
        assertTrue(set.userHasLiked);
        // Rebuilding from toJSON must keep both products and the liked flag, which came in as the
        // number 1.
        SetData copy = new SetData(set.toJSON());
        assertEquals(2, copy.products.size());
        assertTrue(copy.userHasLiked);
        // A product without a price adds nothing to the total.
        assertEquals(20, new SetData(new JSONObject("{\"products\":[{\"product_price\":\"19.5\"},{\"product_name\":\"Scarf\"}]}")).setPrice);
    }

    @Test
    public void storedUserMergesPartialData() throws Exception {
        UserManager.getInstance().updateCurrentUser(new JSONObject("{\"user_id\":5,\"username\":\"Eve\",\"fb_id\":\"9\"}"));
        UserManager.getInstance().updateCurrentUser(new JSONObject("{\"email\":\"eve@mail.example\"}"));
        // Dropping the singleton makes getInstance build a new manager, so the user must come back
        // from storage with fields from both updates.
        UserManager.instance = null;
        UserManager.getInstance().loadCurrentUser();
        User user = UserManager.getInstance().currentUser;
        assertEquals(5, user.userId);
        assertEquals("Eve", user.username);
        assertEquals("eve@mail.example", user.email);
    }

    @Test
    public void serverErrorAnswerReachesTheFailCommand() throws Exception {
        PostRequester.setupBaseURL("http://203.0.113.10/FashionSets/", false);
        // Slot 0 takes the success command's value and slot 1 the failure's; an array lets the
        // anonymous classes write them.
        final Object[] outcome = new Object[2];
        LikeClient client = new LikeClient(new BaseClient.Command() {
            public void execute(Object param) {
                outcome[0] = param;
            }
        }, new BaseClient.Command() {
            public void execute(Object param) {
                outcome[1] = param;
            }
        });
        User user = new User(new JSONObject("{\"user_id\":1}"));
        client.likeSet(user, 999);
        // Waits only for the failure slot, then checks that the success command never fired and
        // that the message carries the server's text.
        waitFor(() -> outcome[1] != null);
        assertFalse(outcome[1].toString(), outcome[0] != null);
        assertTrue(outcome[1].toString(), outcome[1].toString().startsWith("Error Code on Server") && outcome[1].toString().contains("no set 999"));
    }
}
