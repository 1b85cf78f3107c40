/*
 * Builds and saves one audit record per call, holding the entity name, the operation, the current
 * local time and the prior state serialized to JSON by the injected Jackson mapper.
 */
package br.pritato.canil.service;

import br.pritato.canil.model.Auditoria;
import br.pritato.canil.repository.AuditoriaRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuditoriaService {

    @Autowired
    private AuditoriaRepository auditoriaRepository;

    @Autowired
    private ObjectMapper objectMapper;

    public void registrar(String entidade, String operacao, Object dadosAntigos) {
        Auditoria auditoria = new Auditoria();
        auditoria.setEntidade(entidade);
        auditoria.setOperacao(operacao);
        auditoria.setDataHora(LocalDateTime.now());

        try {
            String json = objectMapper.writeValueAsString(dadosAntigos); // serializa antes
            auditoria.setDadosAnteriores(json);
        } catch (Exception e) {
            // A serialization failure does not abort auditing: the error message is stored in
            // place of the JSON, and the record is still saved below.
            auditoria.setDadosAnteriores("Erro ao serializar dados: " + e.getMessage());
        }

        auditoriaRepository.save(auditoria);
    }
}
