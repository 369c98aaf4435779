/*
 * Member login: the button posts the typed login and password to the server's login action, and
 * the first element of the JSON array reply picks the outcome. Code 0 copies the member's details
 * into the shared ghd state, marks it logged in and pops one screen. Codes 1 and 2 toast and shake
 * the field at fault, and any other code does nothing.
 */
package com.syvenix.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import lib.BarMod;
import lib.FragmentMod;
import lib.JsonHttpRequest;
import lib.Lib;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Member login: on success ghd holds the member and the screen that opened login comes back.
 */
public class LoginFragment extends FragmentMod {
	EditText login, pass;

	public LoginFragment(String title) {super(title);}
	public LoginFragment() {this("会员登录");}

	/**
	 * Reads both fields at click time; onCreateView assigns them before attaching this listener.
	 */
	View.OnClickListener btn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams();
			params.put("login", login.getText().toString());
			params.put("pass", pass.getText().toString());
			Lib.post(Lib.uri + "/tools/index.ashx?action=login", params, new JsonHttpRequest() {
				@Override
				public void onRequest(JSONArray reponse, String str) throws JSONException {
					switch (reponse.getInt(0)) {
					case 0://成功
						// The reply is positional: index 1 is the member id, and 2 to 8 are name,
						// sex, age, ID number, phone, address and dept.
						ghd.memberID = reponse.getInt(1);
						ghd.name = reponse.getString(2);
						ghd.sex = reponse.getString(3);
						ghd.age = reponse.getString(4);
						ghd.IDnumber = reponse.getString(5);
						ghd.phone = reponse.getString(6);
						ghd.address = reponse.getString(7);
						ghd.dept = reponse.getString(8);
						ghd.islogin = true;
						ghd.welcome = ghd.name + "，欢迎您";
						Toast.makeText(act, "登录成功", Toast.LENGTH_SHORT).show();
						// Only the top entry is popped, so the screen that opened login, such as
						// the order screen, comes back and now reads the filled ghd.
						act.getFragmentManager().popBackStack();
						break;
					case 1:
						Toast.makeText(act, "会员不存在", Toast.LENGTH_SHORT).show();
						Lib.startShakeAnimation(login);
						break;
					case 2:
						Toast.makeText(act, "密码错误", Toast.LENGTH_SHORT).show();
						Lib.startShakeAnimation(pass);
						break;
					}
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.h0, container, false);
		bar = new BarMod(v, title);
		login = (EditText) v.findViewById(R.id.login);
		pass = (EditText) v.findViewById(R.id.pass);
		v.findViewById(R.id.btnlogin).setOnClickListener(btn);
		return v;
	}
}
