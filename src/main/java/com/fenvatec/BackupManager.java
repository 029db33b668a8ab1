package com.fenvatec;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvatec.billing.Purchase;
import com.fenvatec.core.agent.Agent;
import com.fenvatec.core.agent.AgentPreferences;
import com.fenvatec.core.preferences.Preference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.ArrayValue;
import org.msgpack.unpacker.Unpacker;

public final class BackupManager
{

	public BackupManager(Context context1)
	{
		context = context1;
	}

	private void writePreferences(Packer packer)
		throws IOException
	{
		List preferencelist = Preference.fromSharedPreferences(PreferenceManager.getDefaultSharedPreferences(context));
		packer.writeArrayBegin(preferencelist.size());
		Preference preference;
		for(Iterator iterator = preferencelist.iterator(); iterator.hasNext(); packer.write(preference))
			preference = (Preference)iterator.next();

		packer.writeArrayEnd();
	}

	private static void restoreAgentPreferences(Unpacker unpacker, int i)
		throws IOException
	{
		ArrayValue arrayvalue = (ArrayValue)unpacker.readValue();
		for(int j = 0; j < arrayvalue.size(); j++)
		{
			AgentPreferences agentpreferences = AgentPreferences.fromValue(arrayvalue.get(j).asArrayValue());
			Agent aagent[] = AgentRegistry.agents;
			for(int k = 0; k < aagent.length; k++)
			{
				Agent agent = aagent[k];
				if(agentpreferences.name.equals(agent.getName()))
				{
					agent.restorePreferences(agentpreferences, i);
					break;
				}
			}
		}
	}

	private static void restorePreferences(Unpacker unpacker, SharedPreferences sharedpreferences)
		throws IOException
	{
		ArrayValue arrayvalue = unpacker.readValue().asArrayValue();
		ArrayList arraylist = new ArrayList(arrayvalue.size());
		for(int i = 0; i < arrayvalue.size(); i++)
		{
			Preference preference = Preference.fromValue(arrayvalue.get(i));
			if(preference != null)
				arraylist.add(preference);
		}

		Preference.saveSharedPreferences(arraylist, sharedpreferences);
	}

	public final void doBackup()
		throws Exception
	{
		MessagePack messagepack = new MessagePack();
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		Packer packer = messagepack.createPacker(bytearrayoutputstream);
		// backup format version, read back on restore
		packer.write(23004);
		writePreferences(packer);
		Agent aagent[] = AgentRegistry.agents;
		packer.writeArrayBegin(aagent.length);
		Agent aagent1[] = AgentRegistry.agents;
		for(int j = 0; j < aagent1.length; j++)
		{
			Agent agent = aagent1[j];
			packer.write(agent.getPreferences());
		}

		packer.writeArrayEnd();
		byte abyte0[] = bytearrayoutputstream.toByteArray();
		Log.d("BackupManager", (new StringBuilder("doBackup ")).append(abyte0.length).toString());
		Purchase purchase = Purchase.getById("full_version");
		HttpPost httppost = new HttpPost((new StringBuilder(System.getProperty("fenvatec.backup.url", "https://api.assistant-backup.example") + "/backup?id=")).append(purchase.orderId).toString());
		httppost.setEntity(new ByteArrayEntity(abyte0));
		HttpResponse httpresponse = httpClient.execute(httppost);
		HttpEntity httpentity = httpresponse.getEntity();
		httpentity.consumeContent();
		if(httpresponse.getStatusLine().getStatusCode() != 200)
			throw new Exception((new StringBuilder("Error ")).append(httpresponse.getStatusLine().getStatusCode()).toString());
		else
			return;
	}

	public final void restoreBackup()
		throws Exception
	{
		Purchase purchase = Purchase.getById("full_version");
		HttpGet httpget = new HttpGet((new StringBuilder(System.getProperty("fenvatec.backup.url", "https://api.assistant-backup.example") + "/backup?id=")).append(purchase.orderId).toString());
		HttpResponse httpresponse = httpClient.execute(httpget);
		if(httpresponse.getStatusLine().getStatusCode() != 200)
		{
			httpresponse.getEntity().consumeContent();
			throw new Exception((new StringBuilder("Error ")).append(httpresponse.getStatusLine().getStatusCode()).toString());
		}
		byte abyte0[] = EntityUtils.toByteArray(httpresponse.getEntity());
		Log.d("BackupManager", "received");
		MessagePack messagepack = new MessagePack();
		ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
		Unpacker unpacker = messagepack.createUnpacker(bytearrayinputstream);
		Log.d("BackupManager", "unpacker created");
		int i = unpacker.readInt();
		Log.d("BackupManager", (new StringBuilder("version ")).append(i).toString());
		restorePreferences(unpacker, PreferenceManager.getDefaultSharedPreferences(context));
		Log.d("BackupManager", "preferences restored");
		restoreAgentPreferences(unpacker, i);
		Log.d("BackupManager", "agent preferences restored");
	}

	private static DefaultHttpClient httpClient = new DefaultHttpClient();
	private final Context context;

}
