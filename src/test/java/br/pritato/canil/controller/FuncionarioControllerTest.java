/*
 * Checks staff management end to end. Saving requires the administrator password and a non-blank
 * name. Editing keeps the stored hash when the same password is posted and re-encodes it when a
 * new one is. Deletion works only after the administrator password is confirmed in the session,
 * and it leaves a DELETE audit record with the removed staff member as JSON.
 */
package br.pritato.canil.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import br.pritato.canil.TesteBase;
import br.pritato.canil.model.Auditoria;
import br.pritato.canil.model.Funcionario;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

class FuncionarioControllerTest extends TesteBase {

	@BeforeEach
	void senhaAdministrador() throws Exception {
		definirSenhaAdministrador("admin");
	}

	@Test
	void salvarExigeSenhaDoAdministradorENome() throws Exception {
		// A wrong administrator password re-renders the form instead of redirecting.
		mockMvc.perform(post("/funcionarios/salvar").param("nome", "Ana").param("senha", "s1")
				.param("senhaAdministrador", "errada"))
				.andExpect(view().name("funcionario-form"))
				.andExpect(content().string(Matchers.containsString("Senha do administrador incorreta.")));
		// A blank nome fails @NotBlank even with the right password; neither of the two attempts
		// stores a row.
		mockMvc.perform(post("/funcionarios/salvar").param("nome", " ").param("senha", "s1")
				.param("senhaAdministrador", "admin"))
				.andExpect(view().name("funcionario-form"))
				.andExpect(model().attributeHasFieldErrors("funcionario", "nome"));
		assertEquals(0, funcionarioRepository.count());

		mockMvc.perform(post("/funcionarios/salvar").param("nome", "Ana").param("senha", "s1")
				.param("senhaAdministrador", "admin"))
				.andExpect(redirectedUrl("/funcionarios"));
		Funcionario ana = funcionarioRepository.findAll().get(0);
		assertTrue(passwordEncoder.matches("s1", ana.getSenha()));
		String hash = ana.getSenha();

		// The edit page must not write the stored hash into the form.
		mockMvc.perform(get("/funcionarios/editar/" + ana.getId()))
				.andExpect(content().string(Matchers.not(Matchers.containsString(hash))));
		// Posting the id turns the save into an update; sending the same raw password leaves the
		// stored hash unchanged.
		mockMvc.perform(post("/funcionarios/salvar").param("id", ana.getId().toString())
				.param("nome", "Ana Maria").param("senha", "s1").param("senhaAdministrador", "admin"));
		ana = funcionarioRepository.findById(ana.getId()).orElseThrow();
		assertEquals("Ana Maria", ana.getNome());
		assertEquals(hash, ana.getSenha());

		// A different password is encoded again and replaces the stored hash.
		mockMvc.perform(post("/funcionarios/salvar").param("id", ana.getId().toString())
				.param("nome", "Ana Maria").param("senha", "s2").param("senhaAdministrador", "admin"));
		ana = funcionarioRepository.findById(ana.getId()).orElseThrow();
		assertNotEquals(hash, ana.getSenha());
		assertTrue(passwordEncoder.matches("s2", ana.getSenha()));
	}

	@Test
	void excluirExigeConfirmacaoDaSenha() throws Exception {
		Long id = novoFuncionario("Bruno", "s1").getId();
		MockHttpSession sessao = new MockHttpSession();

		// Without a confirmation in the session, the delete URL only redirects back to the list.
		mockMvc.perform(get("/funcionarios/excluir/" + id).session(sessao))
				.andExpect(redirectedUrl("/funcionarios"));
		mockMvc.perform(get("/funcionarios/confirmar-exclusao/" + id).session(sessao))
				.andExpect(view().name("confirmar-senha"));
		// A wrong password returns to the confirmation page with an error and deletes nothing.
		mockMvc.perform(post("/funcionarios/confirmarSenha").param("senha", "errada").session(sessao))
				.andExpect(redirectedUrl("/funcionarios/confirmar-exclusao/" + id))
				.andExpect(flash().attribute("erroSenha", "Senha incorreta."));
		assertEquals(1, funcionarioRepository.count());

		// The right password marks the session and sends the user on to the delete URL, which now
		// removes the row.
		mockMvc.perform(post("/funcionarios/confirmarSenha").param("senha", "admin").session(sessao))
				.andExpect(redirectedUrl("/funcionarios/excluir/" + id));
		mockMvc.perform(get("/funcionarios/excluir/" + id).session(sessao))
				.andExpect(flash().attribute("popup", "Funcionário excluído com sucesso!"));
		assertEquals(0, funcionarioRepository.count());
		Auditoria auditoria = auditoriaRepository.findAll().get(0);
		assertEquals("DELETE", auditoria.getOperacao());
		assertEquals("ADM", auditoria.getUsuario());
		// The snapshot is the entity serialized as JSON, so the name appears as a quoted field.
		assertTrue(auditoria.getDadosAnteriores().contains("\"nome\":\"Bruno\""));
	}
}
