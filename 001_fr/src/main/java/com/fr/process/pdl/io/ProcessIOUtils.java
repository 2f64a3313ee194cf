/*
 * Stores process definitions as XML files at <env path>/process/<name>.xml and offers helpers that
 * write and read the collections nested in a process: trigger transitions, transitions, parameters
 * and tasks. Readers for polymorphic entries build each object from the class named in its "class"
 * attribute and then let it read its own XML. An entry whose class cannot be found or instantiated
 * is logged and skipped. Collections come back as HashSets, so entry order is lost and equal
 * entries merge.
 */
package com.fr.process.pdl.io;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.io.XMLReadHelper;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.transition.ConditionTransition;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ProcessIOUtils {

	public static final String PROCESS = "process";
	public static final String TYPE = ".xml";

	/**
	 * The array must be non-null; an empty one still writes an empty TriggerTransitions tag.
	 */
	public static void writeTriggerTransitions(
			ConditionTransition[] triggerTransitions, XMLPrintWriter writer) {
		writer.startTAG("TriggerTransitions");
		int len = triggerTransitions.length;
		for (int i = 0; i < len; i++) {
			triggerTransitions[i].writeXML(writer);
		}
		writer.end();
	}

	public static ConditionTransition[] readTriggerTransitions(
			XMLableReader reader) {

		final Set set = new HashSet();
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					// Only TriggerTransition children are read; other child tags are ignored.
					if (reader.getTagName().equals("TriggerTransition")) {
						try {
							ConditionTransition triggerTransition = (ConditionTransition) GeneralUtils
									.classForName(
											reader.getAttrAsString("class",
													null)).newInstance();
							reader.readXMLObject(triggerTransition);
							set.add(triggerTransition);

						} catch (InstantiationException e) {
							FRLogger.getLogger().error(e.getMessage());
						} catch (IllegalAccessException e) {
							FRLogger.getLogger().error(e.getMessage());
						} catch (ClassNotFoundException e) {
							FRLogger.getLogger().error(e.getMessage());
						}

					}

				}

			}

		});
		// Returns null, not an empty array, when no trigger transition was read, so callers must
		// test for null.
		return set.size() < 1 ? null
				: (ConditionTransition[]) set
						.toArray(new ConditionTransition[set.size()]);
	}

	public static void writeSetTransition(Set transitions, XMLPrintWriter writer) {
		writer.startTAG("Transitions");
		Iterator it = transitions.iterator();
		while (it.hasNext()) {
			TransitionImpl transition = (TransitionImpl) it.next();
			transition.writeXML(writer);
		}
		writer.end();
	}

	public static Set readSetTransition(XMLableReader reader) {
		final Set set = new HashSet();
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				// Every child node becomes a TransitionImpl, whatever its tag name.
				if (reader.isChildNode()) {
					TransitionImpl transition = new TransitionImpl();
					transition.readXML(reader);
					set.add(transition);

				}

			}

		});
		return set;
	}

	public static void writeSetParameters(Set paraset, XMLPrintWriter writer) {
		// An empty set writes no tag at all.
		if (paraset.size() < 1) {
			return;
		}
		Parameter[] parameters = (Parameter[]) paraset
				.toArray(new Parameter[paraset.size()]);
		StableXMLUtils.writeParameters(writer, parameters);
	}

	public static Set readSetParameters(XMLableReader reader) {
		Parameter[] parameters = BaseXMLUtils.readParameters(reader);
		return new HashSet(Arrays.asList(parameters));

	}

	public static void writeSetTasks(Set tasks, XMLPrintWriter writer) {
		// No Tasks tag is written for an empty set.
		if (tasks.size() < 1) {
			return;
		}
		writer.startTAG("Tasks");
		Iterator it = tasks.iterator();
		while (it.hasNext()) {
			Task task = (Task) it.next();
			task.writeXML(writer);
		}
		writer.end();
	}

	public static Set readSetTasks(XMLableReader reader) {
		final Set tasks = new HashSet();
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				// Children with any other tag name are skipped.
				if (reader.isChildNode() && reader.getTagName().equals("Task")) {
					String className = reader.getAttrAsString("class", null);
					try {
						Task task = (Task) GeneralUtils.classForName(className)
								.newInstance();
						reader.readXMLObject(task);
						tasks.add(task);
					} catch (InstantiationException e) {
						FRLogger.getLogger().error(e.getMessage());
					} catch (IllegalAccessException e) {
						FRLogger.getLogger().error(e.getMessage());
					} catch (ClassNotFoundException e) {
						FRLogger.getLogger().error(e.getMessage());
					}

				}
			}
		});
		return tasks;
	}

	public static void removeProcessFile(String name) throws Exception {
		// A missing file is not an error; the method just returns.
		File file = new File(generatePath(name));
		if (file.exists()) {
			file.delete();
		}
	}

	public static ProcessOB readProcess(String name) throws Exception {
		InputStream in = getProcessStream(name);
		// A missing file gives null here, and so does a reader that could not be created.
		if (in == null) {
			return null;
		}
		try {
			XMLableReader xmlReader = XMLReadHelper.createXMLableReader(
					in, "UTF-8");
			if (xmlReader == null) {
				return null;
			}
			String nodeName = xmlReader.getTagName();
			// The root element must be ProcessOB; any other root throws before anything is read.
			if (!nodeName.equals("ProcessOB")) {
				throw new Exception("Process XML Wrong!");
			}
			ProcessOB process = new ProcessOB();
			xmlReader.readXMLObject(process);
			return process;
		} finally {
			in.close();
		}

	}

	public static void writeProcess(ProcessOB process) throws Exception {
		String name = process.getName();
		// The name is required because it becomes the file name.
		if (StringUtils.isEmpty(name)) {
			throw new Exception("Process Name cann't be NULL!");
		}
		OutputStream out = getOutputStream(name);
		try {
			XMLPrintWriter writer = XMLPrintWriter.create(out);
			process.writeXML(writer);
			writer.flush();
			// The writer is flushed and closed before the stream so buffered XML reaches the file;
			// the finally block still closes the stream if writing throws.
			writer.close();
			out.flush();
		} finally {
			out.close();
		}
	}

	private static InputStream getProcessStream(String name) throws Exception {
		File file = new File(generatePath(name));
		if (!file.exists()) {
			FRLogger.getLogger().info(
					"File named " + name + " for process doesn't exsits!");
			return null;
		}
		return new FileInputStream(file);
	}

	private static OutputStream getOutputStream(String name) throws Exception {
		File file = new File(generatePath(name));
		// Creates missing parent folders so the first save works; FileOutputStream then truncates
		// any existing file.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		return new FileOutputStream(file);
	}

	private static String generatePath(String name) {
		// For example, with env path /env and name Order this gives /env/process/Order.xml where
		// the separator is /.
		return FRContext.getCurrentEnv().getPath() + File.separator
				+ PROCESS + File.separator + name + TYPE;
	}

}
