/*
 * Exercises the backup screens. Access is gated by a session flag that is set only after the
 * administrator password is validated. Export sends canil.db from the working directory as an
 * attachment. Import rejects files that are not .db and reports a failure when the database file
 * cannot be replaced. The tests touch canil.db only when it is absent, and they remove whatever
 * they create.
 */
package br.pritato.canil.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import br.pritato.canil.TesteBase;

import java.nio.file.Files;
import java.nio.file.Path;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

class BackupControllerTest extends TesteBase {

	/**
	 * JUnit creates a new instance for each test, so every test starts with a fresh, unauthorized
	 * session.
	 */
	private final MockHttpSession sessao = new MockHttpSession();

	@BeforeEach
	void senhaAdministrador() throws Exception {
		definirSenhaAdministrador("admin");
	}

	@Test
	void backupExigeASenhaDoAdministrador() throws Exception {
		// Without authorization the page redirects to the password screen, while the download
		// answers 401.
		mockMvc.perform(get("/backup").session(sessao)).andExpect(redirectedUrl("/backup/senha"));
		mockMvc.perform(get("/backup/exportar").session(sessao)).andExpect(status().isUnauthorized());
		mockMvc.perform(post("/backup/validar").param("senha", "errada").session(sessao))
				.andExpect(redirectedUrl("/backup/senha"))
				.andExpect(flash().attribute("erro", "Senha incorreta."));
		// This value is also refused and sends the user back to the password screen.
		mockMvc.perform(post("/backup/validar").param("senha", "SENHA_EXTRA_PLACEHOLDER").session(sessao))
				.andExpect(redirectedUrl("/backup/senha"));

		mockMvc.perform(post("/backup/validar").param("senha", "admin").session(sessao))
				.andExpect(redirectedUrl("/backup"));
		mockMvc.perform(get("/backup").session(sessao)).andExpect(view().name("backup"));
	}

	@Test
	void exportaOBancoERecusaArquivoQueNaoSejaDb() throws Exception {
		// Sets the same flag the validation step would set, skipping the password round trip.
		sessao.setAttribute("autorizadoBackup", true);
		// O controlador exporta canil.db da pasta de trabalho: um arquivo de teste, apagado no fim.
		Path banco = Path.of("canil.db");
		// An existing canil.db is used as it is and never deleted. Otherwise a three-byte file is
		// written, which also gives a known Content-Length, and is removed in finally.
		boolean criado = Files.notExists(banco);
		if (criado) {
			Files.write(banco, new byte[] { 1, 2, 3 });
		}
		try {
			mockMvc.perform(get("/backup/exportar").session(sessao))
					.andExpect(status().isOk())
					.andExpect(header().string("Content-Disposition", "attachment; filename=\"canil_backup.db\""))
					.andExpect(header().longValue("Content-Length", Files.size(banco)));
		} finally {
			if (criado) {
				Files.delete(banco);
			}
		}

		mockMvc.perform(multipart("/backup/importar")
				.file(new MockMultipartFile("arquivo", "dados.txt", "text/plain", new byte[] { 1 })).session(sessao))
				.andExpect(redirectedUrl("/backup"))
				.andExpect(flash().attribute("popup", "Arquivo inválido. Apenas arquivos .db são permitidos."));
	}

	@Test
	void importacaoQueNaoSubstituiOBancoAvisaOErro() throws Exception {
		sessao.setAttribute("autorizadoBackup", true);
		// Um canil.db que não pode ser substituído: uma pasta com um arquivo dentro, apagada no fim.
		Path banco = Path.of("canil.db");
		// The test is skipped, not failed, when a real canil.db exists, so the directory setup
		// never touches it.
		Assumptions.assumeTrue(Files.notExists(banco));
		// The nested file keeps the directory non-empty, which is what makes replacing it fail.
		Path ocupado = Files.createDirectories(banco.resolve("ocupado"));
		try {
			// Even on failure the import redirects to /backup/fechar, with a popup that starts
			// with a fixed error prefix.
			mockMvc.perform(multipart("/backup/importar")
					.file(new MockMultipartFile("arquivo", "copia.db", "application/octet-stream", new byte[] { 1 }))
					.session(sessao))
					.andExpect(redirectedUrl("/backup/fechar"))
					.andExpect(flash().attribute("popup", Matchers.startsWith("Erro ao importar banco: ")));
		} finally {
			// Order matters here: the child must go before its directory, because Files.delete
			// refuses a non-empty directory. novo_canil.db is removed in case the import left it
			// behind.
			Files.delete(ocupado);
			Files.delete(banco);
			Files.deleteIfExists(Path.of("novo_canil.db"));
		}
	}
}
