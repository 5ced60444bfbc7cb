# Apriori jumping emerging patterns for CLASS_FIELD=TARGET_CLASS: runs apriori.py, extracted beside this
# file, in the JEP mode. usage: python apriori_JEP.py params.txt
import os
import runpy

runpy.run_path(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'apriori.py'),
               init_globals={'MODE': 'JEP'}, run_name='__main__')
