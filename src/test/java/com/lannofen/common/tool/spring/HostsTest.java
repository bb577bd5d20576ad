/*
 * Checks three helpers against real libraries. One test runs hibernate-tools' CodeGenerator with a
 * custom renderer on a mapping written to a temporary folder, then reads the generated Hotel.java
 * and checks its toString code. Another formats a two-level object with IndentedToStringStyle. The
 * last builds a two-state Web Flow whose action calls the Utils request helpers and stores their
 * results for checking after the flow has run.
 */
package com.lannofen.common.tool.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lannofen.common.tool.hbm2java.IndentedToStringStyle;
import com.lannofen.common.tool.spring.webflow.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import net.sf.hibernate.tool.hbm2java.CodeGenerator;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.webflow.action.AbstractAction;
import org.springframework.webflow.context.servlet.ServletExternalContext;
import org.springframework.webflow.engine.ActionState;
import org.springframework.webflow.engine.EndState;
import org.springframework.webflow.engine.Flow;
import org.springframework.webflow.engine.Transition;
import org.springframework.webflow.engine.impl.FlowExecutionImplFactory;
import org.springframework.webflow.engine.support.DefaultTargetStateResolver;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.RequestContext;

/** The hbm2java renderer run by hibernate-tools' CodeGenerator, and the Web Flow helpers run inside a flow. */
public class HostsTest {

	/**
	 * A fresh directory is created before each test and removed after it; only the code-generation
	 * test writes into it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void generatedPojoGetsTheStyledToString() throws Exception {
		File config = folder.newFile("codegen.xml");
		// The renderer is named by class in the config, so CodeGenerator must load it from the
		// test classpath or generation fails.
		Files.write(config.toPath(), "<codegen><generate renderer=\"com.lannofen.common.tool.hbm2java.ExtendedRenderer\"/></codegen>"
				.getBytes(StandardCharsets.UTF_8));
		File mapping = folder.newFile("Hotel.hbm.xml");
		// The class-level tostring-style meta must come out as setDepthValue(2) and
		// setStepIndentationValue(4). Only name carries use-in-tostring; secret has none and must
		// stay out of toString.
		Files.write(mapping.toPath(), ("<?xml version=\"1.0\"?>\n"
				+ "<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 2.0//EN\" "
				+ "\"http://hibernate.sourceforge.net/hibernate-mapping-2.0.dtd\">\n"
				+ "<hibernate-mapping package=\"test.model\">\n"
				+ "  <class name=\"Hotel\" table=\"HOTEL\">\n"
				+ "    <meta attribute=\"tostring-style\">indented(depth=2,stepIndent=4)</meta>\n"
				+ "    <id name=\"id\" type=\"long\" column=\"ID\"><generator class=\"native\"/></id>\n"
				+ "    <property name=\"name\" type=\"string\"><meta attribute=\"use-in-tostring\">true</meta></property>\n"
				+ "    <property name=\"secret\" type=\"string\"/>\n"
				+ "  </class>\n"
				+ "</hibernate-mapping>\n").getBytes(StandardCharsets.UTF_8));
		File output = folder.newFolder("generated");
		// Output goes into the directory given by the mapping's package attribute, which is why
		// the next line reads test/model/Hotel.java.
		CodeGenerator.main(new String[] { "--config=" + config.getPath(), "--output=" + output.getPath(), mapping.getPath() });
		String source = new String(Files.readAllBytes(new File(output, "test/model/Hotel.java").toPath()), StandardCharsets.UTF_8);
		// Each assertion passes the whole generated source as its message, so a failure shows the
		// file.
		assertTrue(source, source.contains("import com.lannofen.common.tool.hbm2java.IndentedToStringStyle;"));
		// The expected text fixes the exact line breaks and 16-space indentation, so any
		// whitespace change in the renderer breaks this check.
		assertTrue(source, source.contains("new ToStringBuilder(this, new IndentedToStringStyle()\n                .setDepthValue(2)\n                .setStepIndentationValue(4))"));
		assertTrue(source, source.contains(".append(\"id\", getId())") && source.contains(".append(\"name\", getName())"));
		assertTrue(source, !source.contains(".append(\"secret\""));
	}

	/**
	 * The next field lets one Room hold another, giving a nested object to format; the inner
	 * Room's next stays null.
	 */
	public static class Room {
		String name = "double";
		Room next;
	}

	@Test
	public void indentedStyleFormatsNestedObjects() {
		Room room = new Room();
		room.next = new Room();
		// With step indentation 4 the expected output puts the brace at 6 spaces and each field at
		// 10, that is 4 deeper.
		String text = new ToStringBuilder(room, new IndentedToStringStyle().setStepIndentationValue(4).setDepthValue(2))
				.append("name", room.name).append("next", room.next).toString();
		// Every line is expected to start with the platform line separator followed by ">", so the
		// test does not depend on the platform.
		String nl = System.getProperty("line.separator") + ">";
		assertTrue(text, text.startsWith(nl + "      {" + nl + "          name = double" + nl + "          next = "));
		// The text ends with the closing-brace line and a trailing line of 6 spaces.
		assertTrue(text, text.endsWith(nl + "      }" + nl + "      "));
	}

	@Test
	public void webFlowRequestHelpersInsideAFlow() throws Exception {
		// The action runs inside the flow execution, so its six results are stored in this final
		// array and checked after start returns.
		final Object[] seen = new Object[6];
		Flow flow = new Flow("booking");
		ActionState start = new ActionState(flow, "start");
		start.getActionList().add(new AbstractAction() {
			protected Event doExecute(RequestContext context) throws Exception {
				// Judging by the assertions, the two-argument form strips the prefix and keeps
				// blank values. With true the blank value is dropped, and with false it comes back
				// as an empty string.
				seen[0] = Utils.getParametersStartingWith(context.getRequestParameters(), "room.");
				seen[1] = Utils.getParametersStartingWith(context.getRequestParameters(), "room.", true);
				// Unlike the calls above, this keeps the full key, so "room.type" stays as it is.
				seen[2] = Utils.getFullParametersStartingWith(context.getRequestParameters(), "room.");
				seen[3] = Utils.getServletRequestFromRequestContext(context);
				seen[4] = Utils.getServletResponseFromRequestContext(context);
				seen[5] = Utils.getParametersStartingWith(context.getRequestParameters(), "room.", false);
				// Only logs the map; nothing below checks what it writes.
				Utils.debugRequestParametersMap(HostsTest.class, context.getRequestParameters());
				return success();
			}
		});
		// The state created first, start, runs first; this transition then leads it to end.
		start.getTransitionSet().add(new Transition(new DefaultTargetStateResolver("end")));
		new EndState(flow, "end");

		// Two parameters share the "room." prefix. room.extra is a single space to exercise blank
		// handling, and "other" must never appear in any result.
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("room.type", "double");
		request.addParameter("room.extra", " ");
		request.addParameter("other", "x");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Start runs through the action state to the end state before returning, so seen is filled
		// by the next line.
		new FlowExecutionImplFactory().createFlowExecution(flow).start(null,
				new ServletExternalContext(new MockServletContext(), request, response));

		Map<?, ?> all = (Map<?, ?>) seen[0];
		// 2 counts room.type and room.extra; "other" is excluded.
		assertEquals(2, all.size());
		assertEquals("double", all.get("type"));
		Map<?, ?> nonEmpty = (Map<?, ?>) seen[1];
		assertEquals(1, nonEmpty.size());
		assertEquals("", ((Map<?, ?>) seen[5]).get("extra"));
		assertEquals("double", ((Map<?, ?>) seen[2]).get("room.type"));
		// The helpers must return the very request and response objects given to
		// ServletExternalContext.
		assertSame(request, seen[3]);
		assertSame(response, seen[4]);
		// A null parameter map yields null rather than an exception.
		assertNull(Utils.getParametersStartingWith(null, "room.", true));
	}
}
