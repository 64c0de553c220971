package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.stubs.licenseserver.LicenseServer;

/**
 * Starts the assembled product once with the services try as the application, with a Git
 * repository made here, the licence-server stand-in and a browser program that writes down the
 * address it is given; each test reads its job from the try's report.
 */
class ServicesTryTest {

	@TempDir
	static Path dir;

	static List<String> lines;

	static String all;

	@BeforeAll
	static void runTheTry() throws Exception {
		Path source = dir.resolve("shop-repo");
		try (Git git = Git.init().setDirectory(source.toFile()).call()) {
			Files.writeString(source.resolve("demand.txt"), "week 1: 12\n");
			git.add().addFilepattern("demand.txt").call();
			PersonIdent ann = new PersonIdent("Ann", "ann@example.org");
			git.commit().setMessage("demand").setAuthor(ann).setCommitter(ann).call();
		}
		Path browser = dir.resolve("browser.sh");
		Files.writeString(browser, "#!/bin/sh\necho \"$1\" >> " + dir.resolve("opened.txt") + "\n");
		Files.setPosixFilePermissions(browser, PosixFilePermissions.fromString("rwx------"));
		try (LicenseServer server = new LicenseServer(0)) {
			lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.services", source.toString(),
					dir.resolve("clone").toString(), String.valueOf(server.getPort()), browser.toString());
		}
		all = String.join("\n", lines);
	}

	private static void assertAsked(String caller) {
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("dialog MireMex: No valid license was found. asked by ")
				&& line.endsWith("com.miremex.ui.LicenseGuard.askRetry < " + caller)), caller + "\n" + all);
	}

	/** With no licence key, each copy of the licence loop asks the licence question (its Exit is a hidden exit call). */
	@Test
	void withNoLicenceKeySvnCheckoutDatabaseImportAndNewJavaClassAskTheLicenceQuestion() {
		assertTrue(lines.contains("key mode 0"), all);
		assertAsked("com.miremex.actions.svn.SVNCheckoutAction.run");
		assertAsked("com.miremex.ui.DatabaseImportWizard.performFinish < com.miremex.actions.createnew.NewOptionsListAction.run");
		assertAsked("com.miremex.ui.ModelNameWizardPage2.checkLicense < com.miremex.ui.ModelNameWizardPage2.buildLayout"
				+ " < com.miremex.ui.ModelNameWizardPage2.<init> < com.miremex.ui.SurveyPromptWizardPage.createControl"
				+ " < com.miremex.actions.createnew.NewJavaClassAction.run");
		assertTrue(lines.contains("new-java-class stopped: java.lang.IllegalStateException: java.lang.ClassNotFoundException: "
				+ " in com.miremex.ui.ModelNameWizardPage2.checkLicense < com.miremex.ui.ModelNameWizardPage2.buildLayout"
				+ " < com.miremex.ui.ModelNameWizardPage2.<init> < com.miremex.ui.SurveyPromptWizardPage.createControl"
				+ " < com.miremex.actions.createnew.NewJavaClassAction.run"), all);
	}

	/** On the New Options List page the up arrow with no row selected does nothing. */
	@Test
	void theUpArrowWithNoItemSelectedLeavesTheOptionsListPageAsItIs() {
		assertTrue(lines.contains("options list up arrow with no row selected ended"), all);
	}

	/** A name that is no Java name keeps its refusal while the user types an item, so the wizard can't finish. */
	@Test
	void typingAnItemKeepsTheOptionsListNamesRefusal() {
		assertTrue(lines.contains("options list named 2nd, an item typed: finish false refused true kept small"), all);
	}

	/** The licence server's refusal reaches the program's log with the server's text, and the question is asked. */
	@Test
	void theLicenceServersRefusalIsLoggedWithItsText() {
		int refusal = lines.indexOf("log 403: No license is available for /license");
		assertTrue(refusal > lines.indexOf("key mode 3"), all);
		String question = lines.subList(refusal, lines.size()).stream().filter(line -> line.startsWith("dialog ")).findFirst().orElse(all);
		assertTrue(question.endsWith("LicenseGuard.askRetry < com.miremex.actions.svn.SVNCheckoutAction.run"), question);
	}

	@Test
	void theGitCloneActionClonesTheRepositoryAndOpensTheGitPerspective() throws Exception {
		assertTrue(lines.contains("wizard Clone Git Repository"), all);
		assertEquals("week 1: 12\n", Files.readString(dir.resolve("clone/demand.txt")));
		assertTrue(Files.isDirectory(dir.resolve("clone/.git")));
		assertTrue(lines.contains("perspective com.miremex.perspectives.GitPerspective"), all);
		assertTrue(lines.contains("view org.eclipse.egit.ui.RepositoriesView org.eclipse.egit.ui.internal.repository.RepositoriesView"), all);
	}

	/** Add refuses a directory that holds no repository, then adds the one typed; Create inits a new one; the Repositories view lists them. */
	@Test
	void theGitAddAndCreateActionsAddALocalRepositoryAndCreateANewOne() throws Exception {
		assertTrue(lines.contains("input Add a Local Git Repository refuses the repository's parent: Not a Git repository"), all);
		assertTrue(Files.isRegularFile(dir.resolve("new-repo/.git/HEAD")));
		Path real = dir.toRealPath();
		assertTrue(lines.contains("repositories [" + real.resolve("clone/.git") + ", " + real.resolve("shop-repo/.git") + ", "
				+ real.resolve("new-repo/.git") + "]"), all);
	}

	/** The Welcome page's Getting Started links and Professional features are read from the bundle's intro files. */
	@Test
	void theWelcomePageShowsItsPages() {
		String welcome = lines.stream().filter(line -> line.startsWith("welcome links ")).findFirst().orElse(all);
		assertTrue(welcome.contains("Create a new model, Help contents, Release notes, Team work with Git"), welcome);
	}

	/** With no help site, Help and Release Notes open the bundle's pages in the user's browser. */
	@Test
	void helpAndReleaseNotesOpenTheOfflinePages() throws Exception {
		List<String> opened = Files.readAllLines(dir.resolve("opened.txt"));
		assertEquals(2, opened.size(), opened.toString());
		assertTrue(opened.get(0).endsWith("/plugins/com.miremex.ui/resources/help/en/index.html"), opened.get(0));
		assertTrue(opened.get(1).endsWith("/resources/help/en/miremex/introduction/release-notes.html"), opened.get(1));
		assertTrue(Files.readString(Path.of(opened.get(1).substring("file:".length()))).contains("<title>MireMex 8.9.7 release notes</title>"));
	}

	@Test
	void theChangesHistoryOpensInItsEditor() {
		assertTrue(lines.contains("editor com.miremex.actions.help.ChangesHistoryEditor MireMex 8.9.7 - changes history"), all);
	}
}
