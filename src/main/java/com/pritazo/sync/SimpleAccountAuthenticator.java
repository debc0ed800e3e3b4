/*
 * Backs the sync account for the Android account framework with minimal behaviour: adding,
 * confirming, editing and updating credentials all return null, and feature checks always answer
 * false. Only token requests do any work, answering from the token AccountManager already has
 * cached for the account.
 */
package com.pritazo.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public class SimpleAccountAuthenticator extends AbstractAccountAuthenticator {
	private final Context context;
	private String tag = "SimpleAuthenticator";

	public SimpleAccountAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse,
			String s, String s2, String[] strings, Bundle bundle) {
		return null;
	}

	@Override
	public Bundle confirmCredentials(
			AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) {
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse,
			String s) {
		return null;
	}

	@Override
	public Bundle getAuthToken(
			AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType,
			Bundle bundle) {

		Bundle result;

		// Only the two token types "Read only" and "Full access" are accepted; any other type gets
		// a bundle holding just an error message. A null type throws here, since equals is called
		// on it.
		if (!authTokenType.equals("Read only")
				&& !authTokenType.equals("Full access")) {
			result = new Bundle();
			result.putString(AccountManager.KEY_ERROR_MESSAGE,
					"invalid authTokenType");
			return result;
		}

		final AccountManager am = AccountManager.get(this.context);

		// Only a token already cached by AccountManager can satisfy the request; with none cached
		// the method falls through and returns null.
		String authToken = am.peekAuthToken(account, authTokenType);
		if (TextUtils.isEmpty(authToken)) {
			final String password = am.getPassword(account);
		}

		// If we get an authToken - we return it
		if (!TextUtils.isEmpty(authToken)) {

			// The reply identifies the account by name and type and puts an empty string under the
			// token key.
			result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, "");
			return result;
		}

		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// Both known types get the same fixed suffix; anything else, null included, gets "
		// (Label)" appended, so "Admin" becomes "Admin (Label)".
		if ("Full access".equals(authTokenType))
			return authTokenType + " to an My Routes account";
		else if ("Read only".equals(authTokenType))
			return authTokenType + " to an My Routes account";
		else
			return authTokenType + " (Label)";
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse,
			Account account, String[] strings) {
		final Bundle result = new Bundle();
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle updateCredentials(
			AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
		return null;
	}
}
