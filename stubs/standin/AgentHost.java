package standin;

import com.ca.apm.agent.attribute.extension.services.AttributeDecoratorService;
import com.google.gson.Gson;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.IEventListener;
import com.wily.introscope.agent.connection.IsengardServerConnectionManager;
import com.wily.introscope.spec.server.transactiontrace.TransactionComponentData;
import com.wily.util.feedback.ApplicationFeedback;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.IndexedProperties;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.resource.IResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host agent that loads the extension. It reads its settings from the settings
 * file (whose folder is the agent home), starts AttributeDecoratorService, checks the EM address
 * and the settings file every few seconds, hands each transaction trace component read from
 * standard input (one JSON object a line: resource, servlet, parameters) to the post-processors
 * and prints its parameters, and at the end of input stops the service.
 * Usage: AgentHost settingsFile emHost:emPort
 */
public class AgentHost implements IAgent {

	private static final long CHECK_PERIOD = 5000L;

	private final File settingsFile;
	private final IndexedProperties settings = new IndexedProperties();
	private final ConfigurationManager configurationManager = new ConfigurationManager(settings);
	private final IsengardServerConnectionManager connection;
	private final IModuleFeedbackChannel feedback = new ApplicationFeedback("Agent");
	private final List<IEventListener> postProcessors = new CopyOnWriteArrayList<IEventListener>();
	private final AttributeDecoratorService service = new AttributeDecoratorService();
	private final Gson gson = new Gson();
	private final Timer connectionTimer = new Timer("EM connection check", true);
	private final Timer settingsTimer = new Timer("Settings file check", true);
	private final String[] triplet = { hostName(), "Java", "Agent" };

	public AgentHost(File settingsFile, String emAddress) throws IOException {
		this.settingsFile = settingsFile.getAbsoluteFile();
		settings.putAll(readSettings());
		connection = new IsengardServerConnectionManager(emAddress);
	}

	public static void main(String[] args) throws Exception {
		AgentHost host = new AgentHost(new File(args[0]), args[1]);
		host.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.trim().isEmpty()) {
				System.out.println(host.handle(line));
			}
		}
		host.stop();
		System.exit(0);
	}

	public void start() throws Exception {
		AgentShim.setAgent(this);
		connection.checkConnection();
		service.IAgentService_startService(this, new HashMap<String, Object>());
		connectionTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				connection.checkConnection();
			}
		}, CHECK_PERIOD, CHECK_PERIOD);
		settingsTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkSettings();
			}
		}, CHECK_PERIOD, CHECK_PERIOD);
	}

	/**
	 * Hands the changed settings to the hot configuration when the settings file's content
	 * changed.
	 */
	public void checkSettings() {
		try {
			Properties current = readSettings();
			if (!current.equals(settings)) {
				configurationManager.reload(current);
			}
		} catch (IOException e) {
			feedback.warn("Settings file not read: " + e);
		}
	}

	/**
	 * @return the component's parameters, as JSON, after every post-processor had it
	 */
	public String handle(String componentJson) {
		TransactionComponentData component = gson.fromJson(componentJson, TransactionComponentData.class);
		for (IEventListener postProcessor : postProcessors) {
			postProcessor.noticeEvent(component);
		}
		return gson.toJson(component.getParameters());
	}

	public void stop() throws Exception {
		connectionTimer.cancel();
		settingsTimer.cancel();
		service.IAgentService_stopService(this);
	}

	private static String hostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	private Properties readSettings() throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(settingsFile)) {
			properties.load(in);
		}
		return properties;
	}

	public AttributeDecoratorService getService() {
		return service;
	}

	@Override
	public ConfigurationManager IAgent_getConfigurationManager() {
		return configurationManager;
	}

	@Override
	public Object IAgent_getStringLocalizer() {
		return null;
	}

	@Override
	public void addTransactionTraceEventPostProcessor(IEventListener listener) {
		postProcessors.add(listener);
	}

	@Override
	public IsengardServerConnectionManager IAgent_getIsengardServerConnection() {
		return connection;
	}

	@Override
	public String[] IAgent_getHostProcessAgentTriplet() {
		return triplet.clone();
	}

	@Override
	public IModuleFeedbackChannel IAgent_getModuleFeedback() {
		return feedback;
	}

	@Override
	public IResource IAgent_getConfigurationResource() {
		return new IResource() {
			@Override
			public boolean IResource_isFileResource() {
				return true;
			}

			@Override
			public String IResource_getLocation() {
				return settingsFile.getPath();
			}
		};
	}

	@Override
	public IndexedProperties IAgent_getIndexedProperties() {
		return settings;
	}
}
