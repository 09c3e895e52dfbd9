/*
 * Collects registration details from the form and sends them as a GET request to
 * AppConfig.registerUrl through the shared RequestQueue. readInputs copies the form into the
 * username, nick, password, repassword, email and sex fields, and sendRegistRequest builds its
 * parameters from those fields, so readInputs must run first for current text to be sent. Success
 * and error replies both arrive in onRegistResponse, which shows a toast and clears the form when
 * the server sends a message.
 */
package com.calderio.tax.info.modules;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calderio.net.UrlRequest;
import com.calderio.net.base.RequestParams;
import com.calderio.net.base.RequestQueue;
import com.calderio.tax.AppConfig;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VTitleBar;

import org.json.JSONObject;

public class MRegist extends MBaseModule
{
	protected VTitleBar titleBar5 = null;
	protected Button registButton = null;
	final String emailPattern = "\\w+@\\w+\\.\\w+";
	String username;
	String nick;
	String password;
	String repassword;
	String email;
	Integer sex;

	private EditText usernameInput=null;
	private EditText nickInput=null;
	private EditText passwordInput=null;
	private EditText repasswordInput=null;
	private EditText emailInput=null;
	private RadioGroup genderGroup=null;

	/**
	 * When no network is available this only shows a toast; otherwise the request is queued and
	 * the reply arrives later.
	 */
	static void sendRegistRequest(final MRegist regist)
	{
		if (regist.isNetworkUnavailable())
		{
			regist.showToast("网络异常，请检查网络是否畅通后再试！");
		}
		else
		{
			final UrlRequest request = new UrlRequest();
			request.useGet(AppConfig.registerUrl);

			final RequestParams params = new RequestParams();
			params.put("name", regist.username);
			params.put("selfnick", regist.nick);
			params.put("passwd", regist.password);
			params.put("repasswd", regist.repassword);
			params.put("mail", regist.email);
			// sex stays null until readInputs has read a checked gender button.
			params.put("sex", regist.sex);
			request.setParams(params);

			// the response method is looked up by its name
			request.setOnSuccess(regist, "onRegistResponse");
			// Both callbacks name the same public method, so that method must handle failed and
			// successful requests alike.
			request.setOnError(regist, "onRegistResponse");
			RequestQueue.getInstance().enqueue(request);
		}
	}

	final void readInputs()
	{
		if(genderGroup!=null)
		{
			RadioButton genderButton = (RadioButton) findViewById(this.genderGroup.getCheckedRadioButtonId());

			String gender = genderButton.getText().toString();

			if (gender != null)
			{
				// A checked button whose text equals this literal gives sex 1; any other text
				// gives 0.
				if (gender.equals("男"))
				{
					sex = 1;
				}
				else
				{
					sex = 0;
				}
			}
		}

		// Each field keeps its previous value when its input view is missing.
		if(this.usernameInput!=null)
		{
			username = this.usernameInput.getText().toString();
		}

		if(this.nickInput!=null)
		{
			nick = this.nickInput.getText().toString();
		}

		if(this.passwordInput!=null)
		{
			password = this.passwordInput.getText().toString();
		}

		if(this.repasswordInput!=null)
		{
			repassword = this.repasswordInput.getText().toString();
		}

		if(this.emailInput!=null)
		{
			email = this.emailInput.getText().toString();
		}
	}

	@Override
	public final void onConnectionChanged(final boolean isConnected)
	{
		
	}
	
	@Override
	public final void initView()
	{
		setContentView(R.layout.tax_regist);

		VTitleBar titleBar = (VTitleBar)findViewById(R.id.tax_info_titlebar);

		if(titleBar!=null)
		{
			titleBar.setTitleText("注册会员");

			titleBar.addLeftButton("",new RegistCloseListener(this));
		}
		
		registButton = (Button)findViewById(R.id.tax_btn_regist);
		this.usernameInput = (EditText)findViewById(R.id.edt_username);
		this.nickInput = (EditText)findViewById(R.id.edt_usernick);
		this.passwordInput = (EditText)findViewById(R.id.edt_pwd);
		this.repasswordInput = (EditText)findViewById(R.id.edt_rpwd);
		this.emailInput = (EditText)findViewById(R.id.edt_email);
		this.genderGroup = (RadioGroup)findViewById(R.id.radiogroup);
	}

	@Override
	public final void initData()
	{
		if(registButton!=null)
		{
			registButton.setOnClickListener(new RegistSubmitListener(this));
		}
		
		// Runs right after the views are found, so the fields hold the form's initial text until
		// readInputs runs again.
		readInputs();
	}
	
	@Override
	public final void bindEvents()
	{

	}
	
	@Override
	public final void refreshData()
	{

	}
	
	@Override
	public final void onUserChanged()
	{
		
	}
	
	@Override
	public final void onExit()
    {
		
    	
    }

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

		
	}

    /**
     * Shows the failure toast when the request or its result is null, when the request reports
     * failure, or when the body is empty; otherwise the body is parsed as JSON.
     */
    public void onRegistResponse(final UrlRequest req)
    {
    	if (req != null&&req.getResult()!=null)
		{
    		if (req.isFailed())
			{
    			showToast("注册失败！");
    		}
    		else
    		{
    			final String content = (String)req.getResult();

    			if (content.equals(""))
    			{
    				showToast("注册失败！");
    			}
    			else
    			{
    				try
    				{
    					final JSONObject obj = new JSONObject(content);

    					// The server's msg text is shown as it is and all inputs are cleared,
    					// whatever the text says; a reply with no msg or an empty one shows
    					// nothing.
    					if (obj.has("msg"))
    					{
    						final String msg = obj.getString("msg");

    						if(msg!=null)
    						{
	    						if (!msg.equals(""))
								{
									this.showToast(msg);

									if(this.usernameInput!=null)
									{
										this.usernameInput.setText("");
									}

									if(this.nickInput!=null)
									{
										this.nickInput.setText("");
									}

									if(this.passwordInput!=null)
									{
										this.passwordInput.setText("");
									}

									if(this.repasswordInput!=null)
									{
										this.repasswordInput.setText("");
									}

									if(this.emailInput!=null)
									{
										this.emailInput.setText("");
									}
								}
    						}
    					}

    				}
    				catch (final Exception e)
    				{
    					// Malformed JSON ends here with a stack trace and the failure toast.
    					e.printStackTrace();
    					showToast("注册失败！");
    				}
    			}
    		}
    	}
    	else
		{
    		showToast("注册失败！");
    	}
    }
    
}
