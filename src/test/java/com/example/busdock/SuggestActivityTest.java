/*
 * Checks the feedback screen opened from the Me tab. Whitespace-only text is refused, the screen
 * stays open and nothing is stored. Real text is then stored by BackendServer under acntid 1 and
 * the screen closes.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.server.BackendServer;

import org.junit.Test;

/**
 * 意见反馈
 */
public class SuggestActivityTest extends AppTestBase {

	@Test
	public void suggestionIsStoredAndEmptyTextRefused() {
		SuggestActivity s = (SuggestActivity) fromPersonTab(loginAs(DRIVER), R.id.helplayout);
		// Two spaces must be refused in the same way as empty text.
		setText(s, R.id.et_suggest, "  ");
		click(s, R.id.btn_suggest);
		assertEquals("请输入您的意见", waitToast());
		assertFalse(s.isFinishing());
		assertTrue(BackendServer.suggestions().isEmpty());

		setText(s, R.id.et_suggest, "希望能按座位数筛选");
		click(s, R.id.btn_suggest);
		assertEquals("感谢您的建议", waitToast());
		assertTrue(s.isFinishing());
		BackendServer.Suggestion stored = BackendServer.suggestions().get(0);
		// DRIVER's account is acntid 1 in BackendServer, the same id the other tests pass to
		// orders and emptyCars.
		assertEquals(1, stored.acntid);
		assertEquals("希望能按座位数筛选", stored.content);
	}
}
