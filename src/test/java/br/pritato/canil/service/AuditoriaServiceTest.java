/*
 * Checks that AuditoriaService.registrar stores exactly one row with the given entity and
 * operation labels, a timestamp, and a JSON snapshot of the object passed in.
 */
package br.pritato.canil.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import br.pritato.canil.TesteBase;
import br.pritato.canil.model.Auditoria;
import br.pritato.canil.model.Funcionario;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AuditoriaServiceTest extends TesteBase {

	@Autowired
	private AuditoriaService auditoriaService;

	@Test
	void registrarSalvaOJsonDoObjeto() {
		Funcionario funcionario = new Funcionario();
		funcionario.setNome("Ana");

		// The object is never saved, so its id is still null when it is serialized.
		auditoriaService.registrar("Funcionario", "UPDATE", funcionario);

		List<Auditoria> registros = auditoriaRepository.findAll();
		assertEquals(1, registros.size());
		Auditoria auditoria = registros.get(0);
		assertEquals("Funcionario", auditoria.getEntidade());
		assertEquals("UPDATE", auditoria.getOperacao());
		// Null fields are written as null rather than left out, and the keys follow the entity's
		// field order: id, nome, senha.
		assertEquals("{\"id\":null,\"nome\":\"Ana\",\"senha\":null}", auditoria.getDadosAnteriores());
		assertNotNull(auditoria.getDataHora());
	}
}
