/*
 * Packs the app's default shared preferences and every registered agent's preferences into one
 * MessagePack blob and posts it over HTTP, or downloads such a blob and writes it back. The stream
 * holds a version int, then an array of Preference records, then one entry per agent in
 * AgentRegistry order. restoreBackup reads these three parts in the same order, so doBackup and
 * restoreBackup must change together. Both directions key the remote copy by the full_version
 * purchase's order id, and the fenvatec.backup.url system property can replace the base URL.
 */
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
import java.util.List;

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

	public BackupManager(Context context)
	{
		this.context = context;
	}

	/**
	 * The array header carries the preference count, which is what lets restorePreferences read
	 * the whole list back as a single ArrayValue.
	 */
	private void writePreferences(Packer packer)
		throws IOException
	{
		List<Preference> preferences = Preference.fromSharedPreferences(PreferenceManager.getDefaultSharedPreferences(context));
		packer.writeArrayBegin(preferences.size());
		for(Preference preference : preferences)
			packer.write(preference);

		packer.writeArrayEnd();
	}

	/**
	 * An entry whose name matches no agent in AgentRegistry is skipped without error. If several
	 * agents share a name, only the first in registry order receives the entry. The version read
	 * from the stream is passed to that agent's restorePreferences.
	 */
	private static void restoreAgentPreferences(Unpacker unpacker, int version)
		throws IOException
	{
		ArrayValue values = (ArrayValue)unpacker.readValue();
		for(int i = 0; i < values.size(); i++)
		{
			AgentPreferences agentPreferences = AgentPreferences.fromValue(values.get(i).asArrayValue());
			for(Agent agent : AgentRegistry.agents)
			{
				if(agentPreferences.name.equals(agent.getName()))
				{
					agent.restorePreferences(agentPreferences, version);
					break;
				}
			}
		}
	}

	private static void restorePreferences(Unpacker unpacker, SharedPreferences sharedPreferences)
		throws IOException
	{
		ArrayValue values = unpacker.readValue().asArrayValue();
		List<Preference> preferences = new ArrayList<Preference>(values.size());
		for(int i = 0; i < values.size(); i++)
		{
			Preference preference = Preference.fromValue(values.get(i));
			// Entries that Preference.fromValue turns into null are dropped, and the rest are
			// saved together in one saveSharedPreferences call.
			if(preference != null)
				preferences.add(preference);
		}

		Preference.saveSharedPreferences(preferences, sharedPreferences);
	}

	public final void doBackup()
		throws Exception
	{
		MessagePack messagePack = new MessagePack();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		Packer packer = messagePack.createPacker(output);
		// backup format version, read back on restore
		packer.write(23004);
		writePreferences(packer);
		// One entry is written per registered agent, so the agent array's length always equals
		// AgentRegistry.agents.length at backup time.
		packer.writeArrayBegin(AgentRegistry.agents.length);
		for(Agent agent : AgentRegistry.agents)
			packer.write(agent.getPreferences());

		packer.writeArrayEnd();
		byte[] data = output.toByteArray();
		Log.d("BackupManager", "doBackup " + data.length);
		Purchase purchase = Purchase.getById("full_version");
		// The order id used here is the same key restoreBackup fetches with, so a backup can only
		// be restored under the same purchase.
		HttpPost post = new HttpPost(System.getProperty("fenvatec.backup.url", "https://api.assistant-backup.example") + "/backup?id=" + purchase.orderId);
		post.setEntity(new ByteArrayEntity(data));
		HttpResponse response = httpClient.execute(post);
		// The body is consumed before the status check, so the shared client's connection is
		// released even when the error is thrown.
		response.getEntity().consumeContent();
		if(response.getStatusLine().getStatusCode() != 200)
			throw new Exception("Error " + response.getStatusLine().getStatusCode());
	}

	public final void restoreBackup()
		throws Exception
	{
		Purchase purchase = Purchase.getById("full_version");
		HttpGet get = new HttpGet(System.getProperty("fenvatec.backup.url", "https://api.assistant-backup.example") + "/backup?id=" + purchase.orderId);
		HttpResponse response = httpClient.execute(get);
		// Nothing local is written unless the reply is 200.
		if(response.getStatusLine().getStatusCode() != 200)
		{
			response.getEntity().consumeContent();
			throw new Exception("Error " + response.getStatusLine().getStatusCode());
		}
		byte[] data = EntityUtils.toByteArray(response.getEntity());
		Log.d("BackupManager", "received");
		MessagePack messagePack = new MessagePack();
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		Unpacker unpacker = messagePack.createUnpacker(input);
		Log.d("BackupManager", "unpacker created");
		int version = unpacker.readInt();
		Log.d("BackupManager", "version " + version);
		// Shared preferences are saved before agent entries are read, so a failure while reading
		// agents leaves the restored preferences in place.
		restorePreferences(unpacker, PreferenceManager.getDefaultSharedPreferences(context));
		Log.d("BackupManager", "preferences restored");
		restoreAgentPreferences(unpacker, version);
		Log.d("BackupManager", "agent preferences restored");
	}

	/**
	 * Static, so every BackupManager instance sends its requests through this one client.
	 */
	private static DefaultHttpClient httpClient = new DefaultHttpClient();
	private final Context context;

}
