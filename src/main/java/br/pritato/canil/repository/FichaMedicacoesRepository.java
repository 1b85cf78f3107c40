/*
 * CRUD repository for medication records; findByTutorContainingIgnoreCase backs the tutor search
 * in FichaMedicacoesController.
 */
package br.pritato.canil.repository;

import br.pritato.canil.model.FichaMedicacoes;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FichaMedicacoesRepository extends JpaRepository<FichaMedicacoes, Long> {
    List<FichaMedicacoes> findByTutorContainingIgnoreCase(String tutor);
}
