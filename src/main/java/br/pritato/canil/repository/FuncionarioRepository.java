/*
 * Plain Spring Data CRUD repository for employees, with no custom queries.
 */
package br.pritato.canil.repository;

import br.pritato.canil.model.Funcionario;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FuncionarioRepository extends JpaRepository<Funcionario, Long> {}
